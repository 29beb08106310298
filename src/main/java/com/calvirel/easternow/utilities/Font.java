/*
 * Lists the app's bundled fonts, each bound to its font resource id. getTypeFace loads a font
 * through ResourcesCompat the first time it is requested and caches it in a static map shared by
 * every caller. Later requests for the same constant skip loading. If the context or font is null
 * and nothing is cached, the sans-serif system typeface is returned instead.
 */
package com.calvirel.easternow.utilities;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.calvirel.easternow.R;

import java.util.HashMap;

public enum Font {

    LORA_BOLD(R.font.lora_bold),
    LORA_BOLD_ITALIC(R.font.lora_bold_italic),
    LORA_ITALIC(R.font.lora_italic),
    LORA_REGULAR(R.font.lora_regular),
    OPEN_SANS_BOLD(R.font.open_sans_bold),
    OPEN_SANS_BOLD_ITALIC(R.font.open_sans_bold_italic),
    OPEN_SANS_EXTRA_BOLD(R.font.open_sans_extra_bold),
    OPEN_SANS_EXTRA_BOLD_ITALIC(R.font.open_sans_extra_bold_italic),
    OPEN_SANS_ITALIC(R.font.open_sans_italic),
    OPEN_SANS_LIGHT(R.font.open_sans_light),
    OPEN_SANS_LIGHT_ITALIC(R.font.open_sans_light_italic),
    OPEN_SANS_REGULAR(R.font.open_sans_regular),
    OPEN_SANS_SEMI_BOLD(R.font.open_sans_semi_bold),
    OPEN_SANS_SEMI_BOLD_ITALIC(R.font.open_sans_semi_bold_italic),
    WORK_SANS_BLACK(R.font.work_sans_black),
    WORK_SANS_BOLD(R.font.work_sans_bold),
    WORK_SANS_EXTRA_BOLD(R.font.work_sans_extra_bold),
    WORK_SANS_EXTRA_LIGHT(R.font.work_sans_extra_light),
    WORK_SANS_LIGHT(R.font.work_sans_light),
    WORK_SANS_MEDIUM(R.font.work_sans_medium),
    WORK_SANS_REGULAR(R.font.work_sans_regular),
    WORK_SANS_SEMI_BOLD(R.font.work_sans_semi_bold),
    WORK_SANS_THIN(R.font.work_sans_thin);

    private int fontId;

    Font(int fontId) {
        this.fontId = fontId;
    }

    private static final Typeface DEFAULT_TYPE_FACE = Typeface.SANS_SERIF;

    /**
     * Despite its name, this returns the font resource id, which getTypeFace passes to
     * ResourcesCompat.getFont.
     */
    public int getName() {
        return fontId;
    }

    /**
     * Keyed by enum constant and kept for the life of the process; a constant maps to null until
     * it has been loaded once.
     */
    private static HashMap<Font, Typeface> mTypefaceMap = new HashMap<>();

    public static Typeface getTypeFace(Context context, Font font) {
        Typeface typeface = DEFAULT_TYPE_FACE;
        // A cached null counts as a miss, so if getFont returned null the next call tries to load
        // again.
        if (mTypefaceMap.get(font) != null) {
            typeface = mTypefaceMap.get(font);
        } else if (context != null && font != null) {
            // Whatever getFont returns, null included, is returned as is, not replaced by the
            // default.
            typeface = ResourcesCompat.getFont(context, font.getName());
            mTypefaceMap.put(font, typeface);
        }

        return typeface;
    }
}
