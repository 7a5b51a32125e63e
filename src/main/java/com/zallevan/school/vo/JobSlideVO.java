/*
 * Job slide option that carries the slide fields, a summary of the promoted job and its
 * enterprise, and the full JobVO in obj.
 */
package com.zallevan.school.vo;

import java.util.Date;

public class JobSlideVO {
	/** 幻灯片编号 */
	public int optionId;
	/** 幻灯片键值 */
	public String optionKey;
	/** 幻灯片标题 */
	public String optionName;
	/** 幻灯片描述 */
	public String optionContent;

	public long jobId;
	public String jobDescription;
	public long enterpriseId;
	public String enterpriseHead;
	public String enterpriseName;

	/** 状态 */
	public boolean optionDisabled;
	/** 创建时间 */
	public Date optionCreateTime;
	/** 幻灯片排序号 */
	public int pxh;

	public JobVO obj;

}
