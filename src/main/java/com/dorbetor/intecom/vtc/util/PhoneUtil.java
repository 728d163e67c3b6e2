package com.dorbetor.intecom.vtc.util;

import java.util.regex.Pattern;

public class PhoneUtil {
    /** A Vietnamese mobile number: 0, 84 or +84, then a 3, 5, 7, 8 or 9 and eight more digits. */
    private static final Pattern VN_MOBILE = Pattern.compile("^(0|\\+?84)[35789][0-9]{8}$");

    public static boolean isValidPhoneNumber(String phone) {
        return phone != null && VN_MOBILE.matcher(phone).matches();
    }
}
