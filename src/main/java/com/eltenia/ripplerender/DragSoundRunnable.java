/*
 * Stops exactly one stream when run; the id is fixed at construction, so each instance stops only
 * the stream it was given.
 */
package com.eltenia.ripplerender;

/** Stops the stream played before the drag sound, so that drag sounds do not pile up. */
class DragSoundRunnable implements Runnable {
    private final CircleUnlockRippleRenderer renderer;
    private final int streamId;

    DragSoundRunnable(CircleUnlockRippleRenderer renderer, int streamId) {
        this.renderer = renderer;
        this.streamId = streamId;
    }

    @Override
    public void run() {
        renderer.soundPool.stop(streamId);
    }
}
