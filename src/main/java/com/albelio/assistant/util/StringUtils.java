/*
 * Small string helpers: an emptiness test that treats null like an empty string, and a list
 * joiner.
 */
package com.albelio.assistant.util;

import java.util.List;

/**
 * 字符串工具
 */
public class StringUtils {

    /** null 或 "" 时为空 */
    public static boolean isEmpty(String str) {
        // Strings made only of whitespace count as non-empty.
        return str == null || str.length() == 0;
    }

    /** 用分隔符把列表连成一个字符串，例如 [a,b] 与 ',' 得到 "a,b"；null 得到 "" */
    public static String listToString(List<?> list, char separator) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(separator);
                }
                // append(Object) goes through String.valueOf, so a null element prints as the text
                // null; a one-element list gets no separator.
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }
}
