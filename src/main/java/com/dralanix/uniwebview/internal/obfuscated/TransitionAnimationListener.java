/*
 * Handles the end of a show or hide animation on a TransitionHost. It clears the host's current
 * animation, hides the view when hiding, and reports the matching finished event with the caller's
 * callback id.
 */
package com.dralanix.uniwebview.internal.obfuscated;

import android.view.View;
import android.view.animation.Animation;

/** @noinspection unused*/
public final class TransitionAnimationListener implements Animation.AnimationListener
{
  public final TransitionHost target;
  public final boolean show;
  public final String callbackId;

  public TransitionAnimationListener(TransitionHost target, boolean show, String callbackId)
  {
    this.target = target;
    this.show = show;
    this.callbackId =  callbackId;
  }

  @Override
  public final void onAnimationStart(Animation animation)
  {

  }

  @Override
  public final void onAnimationEnd(Animation animation)
  {
    // Cleared before dispatching, so handlers of the finished event see no animation pending on
    // the host.
    target.currentAnimation = null;
    if (show) {
      target.eventDispatcher.dispatchEvent(target.definition.getName(), TransitionEvent.ShowTransitionFinished, callbackId);
    } else {
      // Visibility drops only after the hide animation ends; INVISIBLE still keeps the view's
      // layout space.
      target.hostView.setVisibility(View.INVISIBLE);
      target.eventDispatcher.dispatchEvent(target.definition.getName(), TransitionEvent.HideTransitionFinished, callbackId);
    }
  }

  @Override
  public final void onAnimationRepeat(Animation animation)
  {

  }
}
