/*
 * Acts only on what == 1001, by clearing inkSelected; every other message is ignored.
 */
package com.eltenia.ripplerender;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs on the thread that creates the renderer. Message 1001 ends the ink colour of a gesture. */
class RenderHandler extends Handler {
    private final CircleUnlockRippleRenderer renderer;

    RenderHandler(CircleUnlockRippleRenderer renderer) {
        // The handler needs a looper on the thread that creates the renderer, since myLooper()
        // gives null on a thread without one.
        super(Looper.myLooper());
        this.renderer = renderer;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1001) {
            // With the random ink colour, the next touch-down picks a new colour.
            renderer.inkSelected = false;
        }
    }
}
