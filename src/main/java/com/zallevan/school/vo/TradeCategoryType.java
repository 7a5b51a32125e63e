/*
 * Trade categories rmb, point and credit_point, whose lowercase names are returned by name()
 * exactly as written.
 */
package com.zallevan.school.vo;

public enum TradeCategoryType {
    rmb,
    point,
    credit_point;
}
