/*
 * Plain record of one image slide option: its key, name, content, URL, image, extra, action,
 * disabled flag, creation time and pxh.
 */
package com.zallevan.school.vo;

import java.util.Date;

public class ImageSlideVO {
	public int optionId;
	public String optionKey;
	public String optionName;
	public String optionContent;
	public String optionUrl;
	public boolean optionDisabled;
	public String extra;
	public String action;
	public String img;
	public Date optionCreateTime;
	public int pxh;
	
}
