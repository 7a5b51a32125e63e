/*
 * Flat set of resume fields plus one practice entry, one education entry and one certificate. The
 * dates of those entries are long values, while the birthday is a string.
 */
package com.zallevan.school.vo;

public class ResumePostVO {
    public String userRealName;
    /**
     * Boxed fields such as userSex start as null, unlike primitive fields such as pxh, which start
     * at 0.
     */
    public Integer userSex = null;
    public Integer userAge;
    public String userBirthday;
    public String userEmail;
    public String userResumePhone;
    public String userCenterBg;
    public String userEducationLevel;
    public String userWorkExperience;
    public String userExpectPosition;
    public String userSelfEvaluation;
    public long practiceDateEnd;
    public long practiceDateStart;
    public Long practiceId;
    public String practiceName;
    public String practiceContent;
    public int pxh;
    public long educationMonthEnd;
    public long educationMonthStart;
    public Long educationId;
    public String educationProfessional;
    public String educationSchool;
    public String certificateName;
    public Long certificateId;
    public String resumePicturesMap = null;
    public Boolean noPic = false;
}
