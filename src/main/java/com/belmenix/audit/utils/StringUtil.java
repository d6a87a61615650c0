package com.belmenix.audit.utils;

import android.text.TextUtils;

import java.util.Arrays;

public class StringUtil {
    /**
     * Whitespace-only strings count as empty, the same as null and "".
     */
    public static boolean isEmpty(String s) {
        return s == null || TextUtils.isEmpty(s.trim());
    }
    
    /**
     * Safely get the length of the given string.
     * 
     * @param str
     * @return The length of the given string, or 0 if the string is null or blank.
     */
    public static int getStringLength(String str) {
        // Blank strings report 0 even though they have characters; for example "   " gives 0, not
        // 3.
        if (isEmpty(str)) return 0;
        return str.length();
    }

    public static String capitalizeFirstLetter(String str) {
        if (str != null && str.length() > 0) {
            return Character.toUpperCase(str.charAt(0)) + str.substring(1);  
        }
        return str;
    }
    
    /**
     * Check if all of the characters in the given string are equal.
     * @param str
     * @return False if the string is null, empty or it contains different
     * characters; True otherwise.
     */
    public static boolean sameChars(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        // Builds the first character repeated to the full length, so "aaa" compares equal and
        // "aab" does not.
        char[] array = new char[str.length()];
        Arrays.fill(array, str.charAt(0));
        return str.equals(String.valueOf(array));
    }
    
    /**
     * Check if the given string contains strictly consecutive characters.  For
     * example: 1234567890, abcdefghijklmnopqrstuvwxyz, ZYXWVUTSRQPONMLKJIHGFEDCBA
     */
    public static boolean consecutiveChars(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        char previous = str.charAt(0);
        int direction = 0;  //0 indicates undetermined, 1 up and -1 down.
        for (int i = 1; i < str.length(); i++) {
            char current = str.charAt(i);
            // The direction is fixed by the first pair only. A repeated character (difference 0)
            // sets -1, which then fails the step check below.
            if (direction == 0) {
                if ((current - previous) > 0) {
                    direction = 1;
                } else {
                    direction = -1;
                }
            }
            if (direction != current - previous) {
                return false;
            }
            previous = current;
        }
        // A one-character string runs no comparisons and counts as consecutive.
        return true;
    }
    
}
