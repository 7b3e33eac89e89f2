/*
 * Checks phone numbers against one fixed pattern and rates passwords by how many kinds of
 * printable ASCII characters they mix; the second method of each pair only delegates to the first.
 */
package com.elralio.smarthome.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks for mainland phone numbers and passwords.
 */
public class PhoneUtils {

    /**
     * Eleven digits in all: a leading 1, a second digit from 3 to 9, then nine more; for example,
     * 13800000000 matches.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone).matches();
    }

    public static boolean isPhoneNumber(String phone) {
        return isValidPhone(phone);
    }

    /**
     * 密码强度
     * @return -1:含非法字符，-2:纯数字密码太弱，1:低，2:中，3:高（数字、字母、符号的种类数）
     */
    public static int getPasswordStrength(String password) {
        boolean digit = false, letter = false, symbol = false;
        // The password must not be null; an empty one has no kinds and yields 0.
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else if (c > ' ' && c < 127) {
                symbol = true;
            } else {
                return -1;
            }
        }
        if (digit && !letter && !symbol) {
            return -2;
        }
        return (digit ? 1 : 0) + (letter ? 1 : 0) + (symbol ? 1 : 0);
    }

    public static int checkPassword(String password) {
        return getPasswordStrength(password);
    }
}
