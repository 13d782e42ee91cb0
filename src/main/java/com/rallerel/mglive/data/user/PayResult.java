/*
 * Splits a raw payment answer on ";" and keeps the three parts that are recognised. A null answer
 * leaves all three null. A part that is missing also stays null, while a part whose text is not in
 * key={value} form becomes "".
 */
package com.rallerel.mglive.data.user;

/**
 * Alipay's answer to a payment, e.g. resultStatus={9000};memo={...};result={...}, split into its
 * three parts.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // The check for resultStatus must come before the one for result, because
            // "resultStatus" also starts with "result" and would otherwise be stored as result.
            if (part.startsWith("resultStatus")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = value(part, "result");
            } else if (part.startsWith("memo")) {
                memo = value(part, "memo");
            }
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        // Uses the last "}" so braces inside the value stay in it. For "resultStatus={9000}" the
        // prefix is 14 chars long and end is 18, so substring(14, 18) gives "9000".
        int end = part.lastIndexOf("}");
        return part.startsWith(prefix) && end >= prefix.length() ? part.substring(prefix.length(), end) : "";
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
