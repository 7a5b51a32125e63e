/*
 * Holds the signed-in user's account, profile, points and wallet fields along with the token;
 * getName picks which name to display.
 */
package com.zallevan.school.vo;

import com.zallevan.library.util.TextUtil;

import java.util.Date;

public class LoginVO {

    /**
     * Prefers userRealName; if TextUtil.isBlank reports it blank, it falls back to userName, and
     * if that is blank too it returns "" so the result is never null. For example, a blank real
     * name and userName "amy" give "amy".
     */
    public String getName() {
        return !TextUtil.isBlank(this.userRealName) ? this.userRealName : (TextUtil.isBlank(this.userName) ? "" : this.userName);
    }

    public String userAccount;
    public String userMobile;
    public String userEmail;
    public String isAuth;
    public String authImages;
    public long userSchoolId;
    public int userSex;
    public String userSchool;
    public String userName;
    public String userRealName;
    public int userAge;
    public Date userBirthday;
    public String userEducationLevel;
    public String userHeader;
    public String userCenterBg;
    public int userCreditPoints;
    public int userPoints;
    public double userWallet;
    public boolean isGraduated;
    public long userId;
    public String userWorkExperience;
    public String token;
}
