/*
 * Provides form helpers: an email check, and the choice lists for the ID-card issue-place and
 * gender pickers. Each list call builds a fresh, modifiable list, so a caller may change it
 * without affecting later calls.
 */
package com.dorbetor.intecom.vtc.util;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Util {
    public static boolean isValidEmail(String email) {
        // Null is invalid; otherwise Android's EMAIL_ADDRESS pattern must match the whole string,
        // so "a@" fails.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A prompt, then the provinces and cities whose police issue ID cards. */
    public static List<String> noiCapList() {
        // Position 0 is the prompt, so real places start at 1; for example position 24 is "Hà
        // Nội", the one the test selects.
        return new ArrayList<>(Arrays.asList("Chọn nơi cấp",
                "An Giang", "Bà Rịa - Vũng Tàu", "Bắc Giang", "Bắc Kạn", "Bạc Liêu", "Bắc Ninh", "Bến Tre",
                "Bình Định", "Bình Dương", "Bình Phước", "Bình Thuận", "Cà Mau", "Cần Thơ", "Cao Bằng",
                "Đà Nẵng", "Đắk Lắk", "Đắk Nông", "Điện Biên", "Đồng Nai", "Đồng Tháp", "Gia Lai", "Hà Giang",
                "Hà Nam", "Hà Nội", "Hà Tĩnh", "Hải Dương", "Hải Phòng", "Hậu Giang", "Hòa Bình", "Hưng Yên",
                "Khánh Hòa", "Kiên Giang", "Kon Tum", "Lai Châu", "Lâm Đồng", "Lạng Sơn", "Lào Cai", "Long An",
                "Nam Định", "Nghệ An", "Ninh Bình", "Ninh Thuận", "Phú Thọ", "Phú Yên", "Quảng Bình",
                "Quảng Nam", "Quảng Ngãi", "Quảng Ninh", "Quảng Trị", "Sóc Trăng", "Sơn La", "Tây Ninh",
                "Thái Bình", "Thái Nguyên", "Thanh Hóa", "Thừa Thiên Huế", "Tiền Giang", "TP. Hồ Chí Minh",
                "Trà Vinh", "Tuyên Quang", "Vĩnh Long", "Vĩnh Phúc", "Yên Bái"));
    }

    /** A prompt, then male and female; UpdateAccount sends "M" for position 1 and "F" after. */
    public static List<String> gioitinhList() {
        // The same layout: position 0 is the prompt and not a gender, 1 is male and 2 is female.
        return new ArrayList<>(Arrays.asList("Chọn giới tính", "Nam", "Nữ"));
    }
}
