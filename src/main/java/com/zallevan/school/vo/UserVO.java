/*
 * Serializable user record with account data, points, wallet, counters and a nested UserProfileVO;
 * regTime and authTime are longs, not Date objects.
 */
package com.zallevan.school.vo;

import java.io.Serializable;

public class UserVO implements Serializable {
    public long userId;
    public String userGuid;
    public String userAccount;
    public String userPassword;
    public String userName;
    public String userMobile;
    public long regTime;
    public String userSchool;
    public String isAuth;
    public String authImages;
    public String regDevice;
    public int userSex;
    public int userPoints;
    public int userCreditPoints;
    public double userWallet;//余额
    public String clientId; //个推
    public String clientType; //ANDROID  IOS
    /**
     * Null unless set, so code that reaches profile fields through it must check it first.
     */
    public UserProfileVO userProfilesBean;
    /**
     * Starts as "" so an unset head image is empty text rather than null.
     */
    public String userHeader = ""; //个人头像
    public int messageCount; //未读消息的数量
    public boolean isGraduated;
    public String userCenterBg;//封面
    public int jobCount; //求职数量
    public long authTime;//认证时间
    public int missionCount; //任务数
    public String userExpectPosition;//意向岗位
    public boolean hasResume;//是否有简历
}
