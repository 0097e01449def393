/*
 * Turns any object into JSON text with one shared Gson instance.
 */
package com.weltania.android.utils;

import com.google.gson.Gson;

public final class BRJson {
    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
