/*
 * The first run after a listener change records that listener in prevListener and calls it. Later
 * runs do nothing until a different listener is set. A null listener is recorded but nothing is
 * called.
 */
package com.eltenia.ripplerender;

/** Tells a newly set listener, once, that the renderer has drawn a frame. */
class PostDrawRunnable implements Runnable {
    final CircleUnlockRippleRenderer renderer;

    PostDrawRunnable(CircleUnlockRippleRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        if (renderer.prevListener != renderer.listener) {
            renderer.prevListener = renderer.listener;
            if (renderer.listener != null) {
                renderer.listener.onFrameDrawn();
            }
        }
    }
}
