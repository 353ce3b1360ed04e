/*
 * Each run ripples once and then reposts itself on parentView. Because count starts at 0,
 * maxRipples 5 gives five ripples. Count then returns to 0, so the same instance can be posted
 * again.
 */
package com.eltenia.ripplerender;

/** The delayed ripple, repeated every interval ms until it has rippled maxRipples times in a row. */
class DelayedRippleWithIntervalRunnable extends DelayedRippleRunnable {
    private final long interval;
    private int count;

    DelayedRippleWithIntervalRunnable(CircleUnlockRippleRenderer renderer, float power, long interval) {
        super(renderer, power);
        this.interval = interval;
    }

    @Override
    public void run() {
        super.run();
        if (++count < renderer.maxRipples) {
            renderer.parentView.postDelayed(this, interval);
        } else {
            count = 0;
        }
    }
}
