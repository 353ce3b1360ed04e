/*
 * Reads the ink colour index from the app's default shared preferences, giving 0 (no ink) when
 * nothing has been stored under KEY_INK_COLOR.
 */
package com.eltenia.ripple;

import android.content.Context;
import android.preference.PreferenceManager;

/** The user's ripple settings, kept in the app's default shared preferences. */
public class RippleSettings {

    public static final String KEY_INK_COLOR = "ink_color";

    /** 0 no ink, 1..8 an ink colour, 9 a random colour each gesture. */
    public static int getInkColor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_INK_COLOR, 0);
    }
}
