/*
 * Holds a transition's name, which the tests show reaching the dispatcher with each finished
 * event.
 */
package com.dralanix.uniwebview.internal.obfuscated;

/** A named transition. */
public final class TransitionDefinition
{
  private final String name;

  public TransitionDefinition(String name)
  {
    this.name = name;
  }

  public final String getName()
  {
    return name;
  }
}
