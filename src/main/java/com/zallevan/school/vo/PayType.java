/*
 * Payment methods whose toString returns a lowercase string value; for example, ALIPAY.toString()
 * is "alipay" while name() stays "ALIPAY".
 */
package com.zallevan.school.vo;

public enum PayType {
    WALLET("wallet"),
    ALIPAY("alipay"),
    WECHAT("wechat");

    @Override
    public String toString() {
        return value;
    }

    private String value;

    private PayType(String str) {
        this.value = str;
    }
}
