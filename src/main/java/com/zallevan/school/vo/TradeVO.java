/*
 * One trade record with its category, amount, source and time. tradeSourceId and userId are boxed
 * and can be null, while tradeId is a primitive long.
 */
package com.zallevan.school.vo;

import java.util.Date;

public class TradeVO {
    public Long tradeSourceId;
    public long tradeId;
    public Long userId;
    public TradeCategoryType tradeCategory;
    public String tradeSource;
    public double tradeAmount;
    public String tradeDescription;
    public Date tradeTime;
    public int month;
    public int no;
    public String tradeGuid;
}
