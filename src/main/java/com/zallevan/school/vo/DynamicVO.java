/*
 * List-level record of one dynamic post with its author, counts, distance and praise list. Unlike
 * DynamicDetailVO, it adds public and disabled flags and keeps dynamicLocShare as a String.
 */
package com.zallevan.school.vo;

import java.util.List;

public class DynamicVO {
	public long dynamicId;
	public String dynamicPictures;
	public String dynamicLocShare;
	//阅读 暂无
	public int dynamicComments;
	//点赞
	public int dynamicPraises;
	//发表位置用户离现在的距离
	public long distance;
	public UserVO userBean;
	//发布动态的设备机型
	public String dynamicDevice;
	//发表动态用户经纬度
	public double dynamicLocLon;
	/**
	 * The coordinates are primitive doubles, so a missing value reads as 0.0 rather than null.
	 */
	public double dynamicLocLat;
	//时间戳
	public long dynamicTime;
	public String dynamicPublic;
	//文本
	public String dynamicText;
	//屏蔽动态
	public String dynamicDisabled;
	//带尺寸的图片
	public float picWidth;
	public float picHeight;
	public List<Praise> praiseList;


	/**
	 * One praise on a post, linking userId to dynamicId.
	 */
	public static class Praise {
		public long praiseId;
		public long dynamicId;
		public long userId;
		//点赞时间
		public long praiseTime;
	}
}
