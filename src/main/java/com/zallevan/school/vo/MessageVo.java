/*
 * Carries one message or feedback entry with sender, recipient, user and enterprise beans;
 * getReply chooses which reply text to show.
 */
package com.zallevan.school.vo;

import com.zallevan.library.util.TextUtil;

import java.util.Date;

public class MessageVo {
    public int dictId;
    public String messageType;
    public String title;
    public String content;
    public long toUserId;
    public Date createTime;
    public long id;
    public Date sendTime;
    public UserVO fromUsersBean;
    public UserVO toUsersBean;
    public UserVO userBean;
    public String ideaDesc;
    public String ideaReply;
    public String ideaAutoReply;
    public String action; // 处理反馈
    public EnterpriseVO enterprisesBean;
    public boolean isNew;
    public int extraTarget;

    /**
     * Returns ideaReply unless TextUtil.isBlank reports it blank, and then returns ideaAutoReply,
     * which may itself be null.
     */
    public String getReply() {
        return TextUtil.isBlank(this.ideaReply) ? this.ideaAutoReply : this.ideaReply;
    }
}
