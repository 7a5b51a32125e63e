package com.zallevan.school.vo;

import java.util.Date;

public class UserPostVO {
    public String userPassword;//用户登录密码(注册与更改密码时传入)
    public String userEmail;//邮箱
    public String userSignature;//个人签名
    public String userSchool;//学校
    public Long userSchoolId;//学校编号
    public String userVocation;//所学专业
    public Long userClassId;//班级编号
    public String userClass;//班级
    public String userDepartment;//学院
    /**
     * Boxed fields start null so an unset value stays distinct from 0 or false.
     */
    public Integer userSex = null;//用户性别
    public String userRealName;//真实姓名(绑定学校时传入)
    public Integer userPoints = null;//学习币
    public Integer userCreditPoints = null;//学分
    public Double userWallet = null;//余额
    public String userIndustry;//行业
    public String userProfessional;//职业
    public Boolean isGraduated = null;//是否毕业(0否，1是)
    public String userCity;//城市
    public String userEducationLevel;//学历
    public String userTagsJson;//标签
    public String userWechat;//微信号
    public String userQq;//QQ号
    public String userAccount;//账号手机号码
    public String userPictures;//相册
    public String userHeader;//用户头像
    public Integer userAge = null;//用户年龄
    public String userBirthday;//生日
    public Date authTime;//认证时间
    public String isAuth;//是否认证（0否，1是，2审核中）
    public String authImages;//认证图片集合
    public String regDevice;//注册设备
    public Date regTime;//注册时间
    public String userCenterBgMap = null;//封面
    public String userSelfEvaluation;//自我评价
    /**
     * Starts as false rather than null, so it is non-null unless null is assigned.
     */
    public Boolean noPic = false;//true：清空图片，false：不改动图片
    public String userMobile;//用户手机号码
    public String userName;//用户昵称(注册与更改密码时传入)
}
