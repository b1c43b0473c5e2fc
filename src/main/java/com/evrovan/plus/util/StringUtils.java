package com.evrovan.plus.util;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * A usable device id: not blank and not a placeholder made only of zeros and dashes, such as
     * "000000000000000" or "00000000-0000-0000-0000-000000000000".
     */
    public static boolean isLegal(String id) {
        if (id == null || id.trim().length() == 0) {
            return false;
        }
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if (c != '0' && c != '-') {
                return true;
            }
        }
        return false;
    }
}
