package com.eltenia.ripplerender;

/** The ripple mode shared by every renderer, and the ink colour tables (r, g, b from 0 to 1). */
public class RenderConfig {

    /** Set by show() from the ink colour setting and the config. */
    public static RippleMode mode = RippleMode.RIPPLE_ONLY;

    /** Row 0 is no ink; rows 1..8 are the ink colours, tuned for an LCD. */
    public static final float[][] colorTableLcd = {
            {0.0f, 0.0f, 0.0f},
            {0.85f, 0.15f, 0.15f}, // red
            {0.95f, 0.55f, 0.1f},  // orange
            {0.9f, 0.85f, 0.15f},  // yellow
            {0.2f, 0.75f, 0.25f},  // green
            {0.15f, 0.75f, 0.8f},  // cyan
            {0.2f, 0.35f, 0.9f},   // blue
            {0.6f, 0.25f, 0.85f},  // violet
            {0.9f, 0.35f, 0.65f},  // pink
    };

    /** The same hues as colorTableLcd, tuned for the default screen. */
    public static final float[][] colorTableDefault = {
            {0.0f, 0.0f, 0.0f},
            {0.75f, 0.1f, 0.1f},
            {0.85f, 0.45f, 0.05f},
            {0.8f, 0.75f, 0.1f},
            {0.15f, 0.6f, 0.2f},
            {0.1f, 0.6f, 0.65f},
            {0.15f, 0.25f, 0.75f},
            {0.5f, 0.2f, 0.7f},
            {0.8f, 0.3f, 0.55f},
    };
}
