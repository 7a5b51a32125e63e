/*
 * Plain record of one comment and its poster; userHead defaults to an empty string rather than
 * null.
 */
package com.zallevan.school.vo;

public class CommentVO {
	public long commentId;
	public String commentGUID;
	public String schoolName;
	public long userId;
	public String topicId;
	public String commentText;
	//评价等级
	public float commentLevel;
	//发表评论时间
	public long commentTime;
	//发表人用户名
	public String userName;
	//发表人性别
	public int userSex;
	//发表人用户头像
	public String userHead = "";
}
