/*
 * Reads dragStartX, dragStartY and scaleFactor when it runs, not when it is posted. For example,
 * power 2 at scaleFactor 0.7 ripples with 1.4.
 */
package com.eltenia.ripplerender;

/** A ripple at the renderer's drag start of power times its scale factor. */
class DelayedRippleRunnable implements Runnable {
    final CircleUnlockRippleRenderer renderer;
    final float power;

    DelayedRippleRunnable(CircleUnlockRippleRenderer renderer, float power) {
        this.renderer = renderer;
        this.power = power;
    }

    @Override
    public void run() {
        renderer.ripple(renderer.dragStartX, renderer.dragStartY, power * renderer.scaleFactor, true);
    }
}
