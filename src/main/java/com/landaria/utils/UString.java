package com.landaria.utils;

/**
 * String helpers shared by the whole app.
 */
public class UString {

    /**
     * Log tag of a class: its simple name.
     */
    public static String makeTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    /**
     * True for a string that is neither null nor empty.
     */
    public static boolean stringExists(String str) {
        return str != null && !str.isEmpty();
    }

    /**
     * True only when every given string exists.
     */
    public static boolean stringsExist(String... strings) {
        for (String str : strings) {
            if (!stringExists(str)) {
                return false;
            }
        }
        return true;
    }
}
