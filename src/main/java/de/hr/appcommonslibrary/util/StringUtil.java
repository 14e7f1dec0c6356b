/*
 * Joins strings with ", ". It can optionally put " und " before the last item, e.g. A, B and C
 * give "A, B, C" or "A, B und C".
 */
package de.hr.appcommonslibrary.util;

import java.util.List;

public class StringUtil {


    public static String getCommaSeperatedString(List<String> list, boolean includeAndAtLastElement) {
        StringBuilder result = new StringBuilder();

        int index = 0;
        for (String item : list) {
            // A separator is added only after non-empty output, so leading empty items add none
            // and an empty list gives "".
            if (!result.toString().isEmpty()) {
                if (includeAndAtLastElement && index == list.size()-1)
                    result.append(" und ");
                else
                    result.append(", ");
            }
            result.append(item);
            index++;
        }

        return result.toString();
    }

    public static String getCommaSeperatedString(List<String> list) {
        return getCommaSeperatedString(list, false);
    }

}
