/*
 * Plain job type entry with its id, pid, codes, name and pxh.
 */
package com.zallevan.school.vo;

public class JobTypeVO {

	public long id;
	public long pid;
	public String p_code;
	public String code;
	public String name;
	public int pxh;
}
