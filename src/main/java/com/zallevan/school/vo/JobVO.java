/*
 * Job record for lists: enterprise, dates, contact, address and coordinates, salary and pay
 * fields, receiptor limit and status. Unlike JobDetailVO it has a distance field, and it has no
 * view count or enterprise account.
 */
package com.zallevan.school.vo;

import java.util.Date;

public class JobVO {

	public long jobId;
	public EnterpriseVO enterprisesBean;
	public String jobTitle;
	public Date jobDateStart;
	public Date jobDateEnd;
	public Date jobCreateTime;
	public String jobContact;
	public String jobPhone;
	public String jobAddress;
	public double jobLocLat;
	public double jobLocLon;
	public long distance;
	public String jobDescription;
	public double jobSalary;
	public Date jobTime;
	public String jobType;
	public String jobTags;
	public String jobWorkTime;
	public String jobPayType;
	//几人限制接单数
	public int jobReceiptorNumber;
	//是否提前支付
	public String jobPayUp;
	//是否必须实名认证
	public boolean jobRequiredAuth;
	//工种类型
	public String jobGuaranteeType;
	//查看地址
	public double jobWorkLon;
	public double jobWorkLat;
	//扩充企业工作开始和结束日期
	public Date jobOpenTime;
	public String jobGuid;

	/**
	 * The status is kept as a raw String rather than as an enum value.
	 */
	public String jobStatus;
}
