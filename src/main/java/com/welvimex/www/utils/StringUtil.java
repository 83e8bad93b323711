package com.welvimex.www.utils;

/**
 * Returns true when the string is null, empty or only whitespace, and false otherwise.
 */
public class StringUtil {
    public static boolean isTrueLength(String str) {
        if (null == str || 0 == str.trim().length()) {
            return true;
        }

        return false;
    }
}
