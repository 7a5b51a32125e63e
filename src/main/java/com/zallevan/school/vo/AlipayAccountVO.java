/*
 * Plain holder of an Alipay account and name for a user id.
 */
package com.zallevan.school.vo;

public class AlipayAccountVO {
	public String alipayAccount;
	public String alipayName;
	public Long userId;

	public AlipayAccountVO(){}
}
