/*
 * Theme helpers: the current theme is always the app's default style, and a theme attribute
 * resolves to the resource id it refers to.
 */
package com.galvizo.wakevoice.lite.deskclock.utils;

import android.content.Context;
import android.util.TypedValue;

import com.galvizo.wakevoice.lite.R;

public class AppUtils {

    public static int getCurrentTheme(Context context) {
        return R.style.AppTheme;
    }

    /**
     * The colour resource that the theme's attribute refers to.
     */
    public static int getThemeAttributeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }
}
