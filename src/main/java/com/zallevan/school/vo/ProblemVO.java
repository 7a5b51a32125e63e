/*
 * A problem entry with a title, a description and a creation time.
 */
package com.zallevan.school.vo;

import java.util.Date;

public class ProblemVO {
    public long id;
    public String problemTitle;
    public String problemDesc;
    public Date createTime;
}
