package com.talsalia.yixiaobao.tools;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.talsalia.yixiaobao.MyApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeywordUtil {

    /**
     * Colours every occurrence of keyword in text. color is a colour resource id (R.color.*),
     * resolved through the application's resources.
     */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        SpannableString s = new SpannableString(text);
        int value = MyApplication.getInstance().getResources().getColor(color);
        Matcher m = Pattern.compile(Pattern.quote(keyword)).matcher(text);
        while (m.find()) {
            s.setSpan(new ForegroundColorSpan(value), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }
}
