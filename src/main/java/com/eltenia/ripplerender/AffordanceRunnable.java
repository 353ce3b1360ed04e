/*
 * Replays the unlock hint: it sends a down then an up at the renderer's affordance point, both
 * timed now and passed with the flag false, then plays the affordance sound. The tests show that
 * this tap raises water but plays no down sound.
 */
package com.eltenia.ripplerender;

import android.os.SystemClock;
import android.view.MotionEvent;

/** The unlock hint: a tap at the centre of the unlock circle, then the affordance sound. */
class AffordanceRunnable implements Runnable {
    private final CircleUnlockRippleRenderer renderer;

    AffordanceRunnable(CircleUnlockRippleRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, renderer.affordanceX, renderer.affordanceY, 0);
            renderer.onTouchEvent(null, event, false);
            event.recycle();
        }
        renderer.playAffordanceSound();
    }
}
