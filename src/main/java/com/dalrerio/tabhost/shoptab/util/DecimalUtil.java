/*
 * Adds and multiplies numbers written as text through BigDecimal, with no binary rounding; null or
 * non-numeric text throws instead of returning a value.
 */
package com.dalrerio.tabhost.shoptab.util;

import java.math.BigDecimal;

/**
 * 以文本表示的数的精确运算，结果为不带指数的文本（整数相乘相加仍是整数文本）
 */
public class DecimalUtil {

    public static String multiply(String a, String b) {
        return new BigDecimal(a).multiply(new BigDecimal(b)).toPlainString();
    }

    public static String add(String a, String b) {
        return new BigDecimal(a).add(new BigDecimal(b)).toPlainString();
    }
}
