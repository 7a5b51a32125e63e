/*
 * Plain record of one credit rule: its key, title, amount, content and PointType.
 */
package com.zallevan.school.vo;

public class CreditRuleVO {

	public Long ruleId;
	public int pxh;
	public String ruleKey;
	public String ruleTitle;
	public int creditAmount;
	public String ruleContent;
	public PointType type;
}
