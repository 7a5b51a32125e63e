/*
 * Plain profile of an enterprise: its names, head image, industry, scale, description, location
 * from province down to address, contacts, license, star rating and audit status.
 */
package com.zallevan.school.vo;

public class EnterpriseVO {

	public long enterpriseId;
	public String enterpriseName;
	public String enterpriseHead;
	public String enterpriseShortName;
	public String enterpriseIndustry;
	public String enterpriseScale;
	public String enterpriseProp;
	public String enterpriseDescription;
	public String enterpriseProvince;
	public String enterpriseCity;
	public String enterpriseRegion;
	public String enterpriseAddress;
	public String enterpriseContact;
	public String enterprisePhone;
	public String enterpriseEmail;
	public String enterpriseBusinessLicense;
	public float enterpriseStar;
	//审核状态
	public String auditStatus;
}
