package com.ellaza.search.core.util;

/**
 * 中文数字转阿拉伯数字，如 二十七 → 27，一百零五 → 105
 */
public class WordToNumber {
    private static final String DIGITS = "零〇一二两三四五六七八九";
    private static final int[] VALUES = { 0, 0, 1, 2, 2, 3, 4, 5, 6, 7, 8, 9 };

    /**
     * A word written only in Chinese numerals comes back in Arabic digits; any other word comes
     * back unchanged. Digits with no unit, such as 二〇〇八, are read one by one.
     */
    public static String operate(String word) {
        if (word == null || word.isEmpty() || !word.matches("[零〇一二两三四五六七八九十百千万]+")) {
            return word;
        }
        if (!word.matches(".*[十百千万].*")) {
            StringBuilder sb = new StringBuilder();
            for (char c : word.toCharArray()) {
                sb.append(VALUES[DIGITS.indexOf(c)]);
            }
            return sb.toString();
        }
        long total = 0;
        long section = 0;
        long number = 0;
        for (char c : word.toCharArray()) {
            int d = DIGITS.indexOf(c);
            if (d >= 0) {
                number = VALUES[d];
            } else if (c == '万') {
                total += (section + number) * 10000;
                section = 0;
                number = 0;
            } else {
                int unit = c == '十' ? 10 : c == '百' ? 100 : 1000;
                // 十二: a unit with no digit before it counts once.
                section += (number == 0 ? 1 : number) * unit;
                number = 0;
            }
        }
        return String.valueOf(total + section + number);
    }
}
