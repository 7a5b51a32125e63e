/*
 * One point rule. Its type is a PointType, point or credit, and creditAmount is held as text while
 * pointAmount is an int.
 */
package com.zallevan.school.vo;

public class PointRuleVO {
    public Long ruleId;
    public String ruleKey;
    public String ruleTitle;
    public String ruleContent;
    public String creditAmount;
    public int pointAmount;
    public PointType type;
    public int pxh;
}
