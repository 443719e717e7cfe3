package com.galvizo.wakevoice.lite.deskclock.other;

import android.content.Context;

public class References {

    /**
     * Never true: the lite version's usage limit is always in force.
     */
    public static boolean testing(Context context) {
        return false;
    }
}
