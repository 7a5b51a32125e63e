/*
 * Plain record of one dynamic post for a detail view: its author in userBean, distance, text,
 * picture string with picWidth and picHeight, counts, and praise list.
 */
package com.zallevan.school.vo;

import java.util.List;

public class DynamicDetailVO {
	public long dynamicId;
	//动态编号GUID
	public String dynamicGUID;
	//阅读 暂无
	public int dynamicComments;
	//赞
	public int dynamicPraises;
	public UserVO userBean;
	public long distance;


	public long dynamicTime;
	public String dynamicDevice;
	public boolean dynamicLocShare;
	//发布信息内容
	public String dynamicText;

	//带尺寸的图片
	public String dynamicPictures;
	public float picWidth;
	public float picHeight;
	public List<Praise> praiseList;


	/**
	 * One praise on a post, linking userId to dynamicId with its praiseTime.
	 */
	public static class Praise {
		public long praiseId;
		public long dynamicId;
		public long userId;
		//点赞时间
		public long praiseTime;
	}
}
