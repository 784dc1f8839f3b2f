package com.evdaro.logger.logback.utils;

public class StringUtils {

    /**
     * True for a non-null string holding at least one non-whitespace character.
     */
    public static boolean hasText(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isWhitespace does not count the no-break space U+00A0, so a string of only
            // those has text.
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * null, "" and whitespace-only strings such as " \t" are blank.
     */
    public static boolean isBlank(String str) {
        return !hasText(str);
    }
}
