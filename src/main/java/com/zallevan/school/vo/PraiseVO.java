/*
 * One praise entry with a user id, name, sex, school and head image, plus praiseKey and its time.
 */
package com.zallevan.school.vo;

import java.util.Date;

public class PraiseVO {
    public long praiseId;
    public long userId;
    public String schoolName;
    public String praiseKey;
    public String userName;
    public int userSex;
    public Date praiseTime;
    public String userHead;
}
