/*
 * Derives a birthday, an age and a sex code from a Chinese resident ID number of 15 or 18
 * characters and returns them in a string map. The digits are checked first. Then the birth date
 * and sequence digits are cut from fixed positions chosen by length. A non-digit followed by more
 * characters returns an empty map. Otherwise the three keys are present, with empty values when
 * the length is neither 15 nor 18 or when only the final checked character is a non-digit.
 */
package com.rallefen.petition.utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class IdCardParser {
    /**
     * 根据身份证的号码算出当前身份证持有者的生日、性别和年龄
     * @param idCard 身份证号
     * @return 包含birthday、age、sexCode的Map
     */

    public static Map<String, String> parseIdCard(String idCard){
        String birthDay = "";
        String age = "";
        String sexCode = "";

        // Age is only this year minus the birth year, so a holder whose birthday is still ahead
        // this year is counted one year older.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        char[] number = idCard.toCharArray();
        boolean valid = true;
        if (number.length == 15) {
            for (int i = 0; i < number.length; i++) {
                //判断15位是否都为数字
                if (valid) {
                    valid = Character.isDigit(number[i]);
                } else {
                    return new HashMap<>();
                }
            }
        } else if (number.length == 18) {
            // The last of the 18 characters is not checked, so it may be a letter such as X.
            for (int i = 0; i < number.length - 1; i++) {
                //判断18位之前是否为数字
                if (valid) {
                    valid = Character.isDigit(number[i]);
                } else {
                    return new HashMap<>();
                }
            }
        }

        if (valid && idCard.length() == 15) {
            // A 15-digit number carries a two-digit year at indices 6-7, so 19 is put in front of
            // it; the month and day follow at indices 8-11.
            birthDay = "19" + idCard.substring(6, 8) + "-" + idCard.substring(8, 10) + "-" + idCard.substring(10, 12); // 设置生日
            sexCode = (Integer.parseInt(idCard.substring(idCard.length() - 3, idCard.length()))) % 2 == 0 ? "2" : "1";// 设置性别
            // 设置年龄
            int iAge = year - Integer.parseInt("19" + idCard.substring(6, 8));
            age = iAge + "";
        } else if (valid && idCard.length() == 18) {
            birthDay = idCard.substring(6, 10) + "-" + idCard.substring(10, 12) + "-" + idCard.substring(12, 14);//设置生日
            // Indices 14-16 are parsed. An odd number such as 015 (15) gives 1, and an even number
            // gives 2.
            sexCode = (Integer.parseInt(idCard.substring(idCard.length() - 4, idCard.length() - 1))) % 2 == 0 ? "2" : "1";// 设置性别
            // 设置年龄
            int iAge = year - Integer.parseInt(idCard.substring(6, 10));
            age = iAge + "";
        }

        Map<String, String> map = new HashMap<>();
        map.put("birthday", birthDay);
        map.put("age", age);
        map.put("sexCode", sexCode);

        return map;
    }
}
