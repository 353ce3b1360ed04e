/*
 * show() picks one of these and stores it in RenderConfig.mode; the tests map jbpUpgrade to the
 * variants without light.
 */
package com.eltenia.ripplerender;

/** The four ways the renderer shows the water: with or without the light, with or without ink. */
public enum RippleMode {
    RIPPLE_ONLY,
    RIPPLE_LIGHT,
    RIPPLE_WITH_INK,
    RIPPLE_LIGHT_WITH_INK
}
