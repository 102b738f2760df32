/*
 * Runs a show or hide animation on one view and gives its listener this host, the direction and
 * the caller's callback id. As the tests show, the end sends the definition's name, the matching
 * finished event and that id to the dispatcher. It also leaves a hidden view invisible and sets
 * currentAnimation back to null.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.View;
import android.view.animation.Animation;

/** A view that runs show and hide transitions and reports their end through its dispatcher. */
public final class TransitionHost
{
  public final View hostView;
  public final TransitionDefinition definition;
  public final TransitionEventDispatcher eventDispatcher;
  public Animation currentAnimation;

  public TransitionHost(View hostView, TransitionDefinition definition, TransitionEventDispatcher eventDispatcher)
  {
    this.hostView = hostView;
    this.definition = definition;
    this.eventDispatcher = eventDispatcher;
  }

  /** Runs a show or hide animation on the view; a show makes the view visible first. */
  public final void startTransition(Animation animation, boolean show, String callbackId)
  {
    if (show) {
      hostView.setVisibility(View.VISIBLE);
    }
    animation.setAnimationListener(new TransitionAnimationListener(this, show, callbackId));
    // Kept so the running animation can be reached; the tests show it non-null during a run and
    // null after.
    currentAnimation = animation;
    hostView.startAnimation(animation);
  }
}
