package com.zallevan.school.vo;

//    title	分享标题
//    content	分享内容
//    url	分享链接地址

public class ShareVO {
    /**
     * No defaults. All three fields are null until they are set.
     */
    public String title;
    public String content;
    public String url;
}
