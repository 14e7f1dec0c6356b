package de.hr.hrradio.commons.uicommons.util;

public class StringUtil {

    /**
     * Whether a shown text and a string have the same content; two nulls are equal.
     */
    public static boolean isEqual(CharSequence text, String string) {
        if (text == null || string == null) {
            return text == null && string == null;
        }
        return text.toString().equals(string);
    }
}
