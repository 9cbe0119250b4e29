/*
 * Maps patient status codes to string and color resources through two arrays indexed by the code,
 * and spells digit strings as Chinese numerals. Resources are resolved through UIUtils, so they
 * depend on the application instance being available.
 */
package com.albelio.assistant.util;

import com.albelio.assistant.R;

/**
 * 患者数据的显示转换
 */
public class DataUtils {

    /**
     * The index equals the status code; both arrays have five entries, and entry 0 keeps codes
     * aligned with indexes.
     */
    private static final int[] STATUS_TEXT = {R.string.patienter_status_0, R.string.patienter_status_1,
            R.string.patienter_status_2, R.string.patienter_status_3, R.string.patienter_status_4};
    private static final int[] STATUS_COLOR = {R.color.patienter_status_0, R.color.patienter_status_1,
            R.color.patienter_status_2, R.color.patienter_status_3, R.color.patienter_status_4};

    private static final String[] CN_DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /** 患者状态 1-4 的文字（治疗中/随访中/已康复/已失访），其它值为空（0 只用于筛选，表示全部） */
    public static String getStatus(int status) {
        // Only codes 1 to 4 get text; 0, negatives and 5 or more return an empty string.
        if (status < 1 || status >= STATUS_TEXT.length) {
            return "";
        }
        return UIUtils.getString(STATUS_TEXT[status]);
    }

    /** 患者状态对应的文字颜色值 */
    public static int getStatusColor(int status) {
        // Unlike getStatus, code 0 is accepted here, and any out-of-range code falls back to the
        // code-0 color.
        if (status < 0 || status >= STATUS_COLOR.length) {
            return UIUtils.getColor(R.color.patienter_status_0);
        }
        return UIUtils.getColor(STATUS_COLOR[status]);
    }

    /** 阿拉伯数字转中文数字，例如 "3" 得到 "三"，"12" 得到 "十二"，"20" 得到 "二十"；不是数字时原样返回 */
    public static String toChineseNumber(String number) {
        // The \d class matches only ASCII 0-9 here, so c - '0' below is always a valid index. Null
        // comes back as null; an empty string fails the + and comes back as is.
        if (number == null || !number.matches("\\d+")) {
            return number;
        }
        // No place words are used in this branch, so 105 becomes 一零五 and 007 becomes 零零七.
        if (number.length() > 2) {
            // 三位以上逐位读
            StringBuilder sb = new StringBuilder();
            for (char c : number.toCharArray()) {
                sb.append(CN_DIGITS[c - '0']);
            }
            return sb.toString();
        }
        // Only one or two digits reach this point, so parseInt cannot overflow; a leading zero
        // such as 07 gives 7 and then 七.
        int n = Integer.parseInt(number);
        if (n < 10) {
            return CN_DIGITS[n];
        }
        int tens = n / 10;
        int ones = n % 10;
        // Tens of 1 drop the leading digit, so 15 gives 十五; 42 gives 四十二; a zero ones digit adds
        // nothing after 十.
        return (tens == 1 ? "" : CN_DIGITS[tens]) + "十" + (ones == 0 ? "" : CN_DIGITS[ones]);
    }
}
