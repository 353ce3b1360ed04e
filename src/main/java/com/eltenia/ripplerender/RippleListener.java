/*
 * Called from PostDrawRunnable, and not again until a different listener is set.
 */
package com.eltenia.ripplerender;

/** Told by the renderer once it has drawn a frame for this newly set listener. */
public interface RippleListener {
    void onFrameDrawn();
}
