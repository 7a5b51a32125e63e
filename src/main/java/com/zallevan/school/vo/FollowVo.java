/*
 * Plain follow record linking userBean to userFollowBean, with a type and a time.
 */
package com.zallevan.school.vo;

import java.util.Date;

public class FollowVo {
	public long id;
	public String followType;
	public UserVO userBean;
	public UserVO userFollowBean;
	public Date followTime;

	public FollowVo(){}
}
