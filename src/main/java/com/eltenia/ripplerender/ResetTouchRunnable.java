/*
 * Sends an up at (-10000, -10000) with the flag false and only then runs the parent's listener
 * check, so the listener is told after that touch has ended.
 */
package com.eltenia.ripplerender;

import android.view.MotionEvent;

/** Ends the far off-screen touch that onDrawFrame sent, then tells the listener. */
class ResetTouchRunnable extends PostDrawRunnable {

    ResetTouchRunnable(CircleUnlockRippleRenderer renderer) {
        super(renderer);
    }

    @Override
    public void run() {
        renderer.onTouchEvent(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -10000, -10000, 1, 1, 0, 0, 0, 0, 0), false);
        super.run();
    }
}
