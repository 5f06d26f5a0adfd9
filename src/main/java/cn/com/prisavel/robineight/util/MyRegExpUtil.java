/*
 * Each check gives false for null; otherwise the whole string must match the pattern.
 */
package cn.com.prisavel.robineight.util;

/**
 * Input checks for mobile numbers, email addresses and Chinese names.
 */
public class MyRegExpUtil {

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean checkMobile(String mobile) {
        // 13812345678 passes; 12812345678 fails on its second digit.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean checkEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * Only Chinese characters (a middle dot is allowed between the parts of a name).
     */
    public static boolean checkChinese(String name) {
        return name != null && name.matches("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");
    }
}
