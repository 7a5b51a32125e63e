/*
 * Full job record for a detail view: the enterprise and its account, work and interview locations,
 * dates, salary and pay fields, tags, views, status and guid.
 */
package com.zallevan.school.vo;

import java.util.Date;

/**
 * 职位详情对象
 */
public class JobDetailVO {
	/**
	 * The work coordinates are kept apart from jobLocLat and jobLocLon; both pairs are primitive
	 * and read 0.0 when absent.
	 */
	public double     jobWorkLon;
	public double     jobWorkLat;
	public EnterpriseVO enterprisesBean;
	public int          jobReceiptorNumber;
	public String       jobInviewAddr;
	public boolean      jobRequiredAuth;
	public String       jobGuaranteeType;
	public EnterprisesUsersBean enterprisesUsersBean;
	public String jobAddress;
	public String jobWorkTime;
	public String jobPayType;
	public long  jobId;
	public String jobTitle;
	public Date   jobDateStart;
	public Date jobDateEnd;
	public Date   jobCreateTime;
	public String jobContact;
	public String jobPhone;
	public double jobLocLat;
	public double jobLocLon;
	public String jobDescription;
	public double jobSalary;
	public Date jobTime;
	public String jobType;
	public String jobTags;
	public int    jobViews;
	public String jobStatus;
	public String jobGuid;
	public String jobPayUp;    //是否提前支付
	//添加企业工作开始和结束日期
	public Date jobOpenTime;

	/**
	 * Enterprise account nested in a job: its username, role id, status, last logon details, pxh
	 * and owning enterprise.
	 */
	public static class EnterprisesUsersBean {

		public long     id;
		public String   username;
		public long     role_id;
		public String   password;
		public String   last_logonip;
		public int      status;
		public Date     last_logontime;
		public int      pxh;
		public EnterpriseVO enterprisesBean;

	}
}
