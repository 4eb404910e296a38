/*
 * Treats null, empty and whitespace-only strings as blank.
 */
package com.obroro.apphostauth.util;

public class JStringUtil {

    public static boolean isBlank(String value) {
        return (value == null || value.trim().isEmpty());
    }

}
