/*
 * Record of one user taking a job, with the receiptor type, time, guarantee type, guid, distance,
 * and the linked UserVO and JobVO.
 */
package com.zallevan.school.vo;

import java.util.Date;

public class JobReceiptorVO {
	public Long receiptorId;
	public String receiptorType;
	
	public Date receiptorTime;
	public String receiptorGuaranteeType;
	public UserVO userBean;
	public String receiptorGuid;
	public long distance;
	public JobVO jobBean;
}
