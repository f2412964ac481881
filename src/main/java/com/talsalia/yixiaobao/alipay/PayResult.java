/*
 * Splits the raw pay answer on ';' and keeps the text inside the braces of the resultStatus and
 * result parts; the memo part is skipped. A null or empty answer leaves both fields null.
 */
package com.talsalia.yixiaobao.alipay;

import android.text.TextUtils;

/**
 * The answer of PayTask.pay: resultStatus={…};memo={…};result={…}.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) return;
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = value(part, "result");
            }
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        // Takes the text from after "key={" up to the part's last '}', e.g. "resultStatus={abc}"
        // gives abc.
        return part.substring(part.indexOf(prefix) + prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
