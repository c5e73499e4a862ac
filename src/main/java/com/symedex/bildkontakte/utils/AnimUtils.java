/*
 * Starts property animations on a view through one helper. The helper builds an ObjectAnimator
 * from PropertyValuesHolders, sets the duration and auto-cancel, attaches the listener and starts
 * the animator. The public methods only choose the properties and end values. Each returns the
 * running Animator, so callers can cancel it or wait for its end.
 */
package com.symedex.bildkontakte.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Short view animations. Each animates from the view's current state to the given end values
 * and cancels a running animation of the same view and properties, so a new animation (e.g.
 * resetting the matching buttons) takes over from the one before. The listener (may be null)
 * hears the animation's start and end.
 */
public class AnimUtils {

    /**
     * A listener to override only the callbacks needed, usually onAnimationEnd.
     */
    public static class BaseAnimationListener extends AnimatorListenerAdapter {
    }

    /**
     * Fades the view to the given alpha (0 = invisible, 1 = opaque).
     */
    public static Animator fade(View view, float toAlpha, long durationMs, Animator.AnimatorListener listener) {
        return start(view, durationMs, listener,
                PropertyValuesHolder.ofFloat(View.ALPHA, toAlpha));
    }

    /**
     * Fades the view to the given alpha and moves it horizontally to translationX (relative to
     * its place in the layout, so 0 brings it back).
     */
    public static Animator fadeTranslate(View view, float toAlpha, long durationMs, float translationX,
                                         Animator.AnimatorListener listener) {
        // Both properties share one animator, so the fade and the move start, run and end
        // together.
        return start(view, durationMs, listener,
                PropertyValuesHolder.ofFloat(View.ALPHA, toAlpha),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, translationX));
    }

    /**
     * Scales the view up to the given factor and back to its normal size within the duration.
     */
    public static Animator pulse(View view, float scale, long durationMs, Animator.AnimatorListener listener) {
        // Three keyframes make the pulse start at scale 1 whatever the current scale is, and end
        // at 1. Example: a scale of 1.2 over 300 ms reaches 1.2 at the middle keyframe, halfway
        // through, and is back to 1 at 300 ms.
        return start(view, durationMs, listener,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scale, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scale, 1f));
    }

    /**
     * Moves the view vertically to translationY (relative to its place in the layout).
     */
    public static Animator translateY(View view, long durationMs, float translationY, Animator.AnimatorListener listener) {
        return start(view, durationMs, listener,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, translationY));
    }

    private static Animator start(View view, long durationMs, Animator.AnimatorListener listener,
                                  PropertyValuesHolder... values) {
        // With a single value per holder, the animation starts from the property's current value,
        // so an interrupted animation carries on from where the view is.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, values);
        animator.setDuration(durationMs);
        // Auto-cancel is set before start, because the check against other running animators
        // happens when this one starts.
        animator.setAutoCancel(true);
        // The listener is added before start so that it also hears onAnimationStart.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }
}
