/*
 * Turns text into Hanyu pinyin one char at a time through pinyin4j, as whole syllables or as first
 * letters. Both public methods share convert, which returns lower-case output, and differ only in
 * that flag and the final case change.
 */
package com.talsalia.yixiaobao.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * Pinyin of Chinese text (pinyin4j); other characters are kept.
 */
public class ConverChineseCharToEn {

    /** Upper-case initials, e.g. "张三" -> "ZS". */
    public static String converterToPingYingHeadUppercase(String chinese) {
        return convert(chinese, true).toUpperCase();
    }

    /** Full lower-case pinyin, e.g. "张三" -> "zhangsan", "Tom" -> "tom". */
    public static String converterToSpell(String chinese) {
        return convert(chinese, false).toLowerCase();
    }

    private static String convert(String text, boolean head) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        if (text == null) return "";
        for (char c : text.toCharArray()) {
            String[] py = null;
            // Only chars above 128 are looked up. ASCII is copied unchanged, and a char pinyin4j
            // has no reading for, or that makes it throw, leaves py null and is copied too.
            if (c > 128) {
                try {
                    py = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (Exception e) {
                    py = null;
                }
            }
            if (py != null && py.length > 0) {
                // A char with several readings uses its first one, and head mode keeps only that
                // reading's first letter, e.g. "A张1" gives "Az1", upper-cased to "AZ1".
                sb.append(head ? py[0].substring(0, 1) : py[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
