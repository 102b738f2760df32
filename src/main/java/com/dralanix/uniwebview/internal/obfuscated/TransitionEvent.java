/*
 * Holds the event names reported when a show or hide transition ends; the private constructor
 * stops instances.
 */
package com.dralanix.uniwebview.internal.obfuscated;

/** The events a transition sends when it ends. */
public final class TransitionEvent
{
  public static final String ShowTransitionFinished = "ShowTransitionFinished";
  public static final String HideTransitionFinished = "HideTransitionFinished";

  private TransitionEvent()
  {
  }
}
