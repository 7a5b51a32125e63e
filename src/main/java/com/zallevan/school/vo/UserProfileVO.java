/*
 * Serializable profile of a user's personal, contact and class details, with getUserAge exposing
 * the age as text.
 */
package com.zallevan.school.vo;

import java.io.Serializable;
import java.util.Date;

public class UserProfileVO implements Serializable {
    public int userProfileId;
    public Long userId;
    public String userRealName;
    public int userAge;
    public Date userBirthday;
    public String userWorkExperience;
    public String userEducationLevel;
    public String userVocation;
    public String userIndustry;
    public String userProfessional;
    public String userCity;
    public String userWechat;
    public String userQq;
    public String userResumePhone;
    public String userEmail;
    public String userPictures;
    public String userSignature;
    public String userSelfEvaluation;
    public Long userClassId;
    public String userClass;
    public String userDepartment;

    /**
     * Calls String.valueOf on the int field, so an unset age reads "0" rather than empty; for
     * example, userAge 21 returns "21".
     */
    public String getUserAge() {
        return String.valueOf(this.userAge);
    }

}
