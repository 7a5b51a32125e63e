/*
 * Serializable record of one practice experience entry for a user, with its start and end dates
 * held as Date objects.
 */
package com.zallevan.school.vo;

import java.io.Serializable;
import java.util.Date;

public class PracticeVO implements Serializable {

    public Long userId;
    public Date practiceDateStart;//开始时间
    public Long practiceId;//实践经验编号(更新或删除时传入)
    public String practiceName;//项目名称
    public String practiceContent;//项目描述
    public Date practiceDateEnd;//结束时间
}
