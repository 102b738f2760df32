/*
 * Receives the definition's name, a TransitionEvent name and the callback id the caller gave
 * startTransition.
 */
package com.dralanix.uniwebview.internal.obfuscated;

/** Takes the transition events out to the plugin's caller, which hands it in. */
public interface TransitionEventDispatcher
{
  void dispatchEvent(String name, String event, String callbackId);
}
