/*
 * Serializable education entry of a user: the school, the major, and start and end Dates, any of
 * which may be null.
 */
package com.zallevan.school.vo;

import java.io.Serializable;
import java.util.Date;

public class EducationVO implements Serializable {
	public Long educationId;
	//所在学校
	public String educationSchool;
	//所学专业
	public String educationProfessional;
	//开始日期
	public Date educationMonthStart;
	//结束日期
	public Date educationMonthEnd;
	public Long userId;
}
