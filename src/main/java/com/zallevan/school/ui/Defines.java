package com.zallevan.school.ui;

/**
 * DemandListActivity reads the extra "demand_type", which is DEMAND_TYPE's value, and accepts only
 * DEMAND_SEND or DEMAND_RECEIVED.
 */
public interface Defines {

    String REQUEST_TYPE = "request_type";
    /**
     * Request codes 17 and 18 must stay distinct so a result can be matched to the request that
     * started it.
     */
    int REQUEST_TYPE_CODE = 18;//请求码

    String EDIT_TEXT = "edit_text"; //修改内容
    String HINT_TEXT = "hint_text";//修改提示内容

    String PHOTO_URI = "photo_uri";//返回照片的uri
    String PHOTO_PATH = "photo_path";//返回照片的路径
    String PHOTO_TOP_LIMIT = "photo_top_limit";//照片选择上限
    int PICK_PICTURE = 17;//相册请求码

    /**
     * 编辑页面传值类型
     */
    int USERNAME_INFO = 0;// 用户名
    /**
     * Edit types run from 0 to 10, and each value must stay unique.
     */
    int AGE_INFO = 1;// 年龄
    int SCHOOL_INFO = 2;// 学校
    int PHONE_INFO = 3;// 电话号码
    int EMAIL_INFO = 4;// 邮件
    int CITY_INFO = 5;// 籍贯
    int DEPARTMENT_INFO = 6;// 期望职位
    int EDUCATION_INFO = 7;// 学历信息
    int SIGN_INFO = 8; // 个性签名
    int NEED_JOB = 9; // 是否需要校园推荐
    int EXPERIENCE = 10; // 有无工作经验

    //内容类型
    String POINT_TYPE = "point_type";
    //需求类型
    String DEMAND_TYPE = "demand_type";
    //动态ID
    String DYNAMIC_ID = "dynamic_id";
    //我发起的需求
    int DEMAND_SEND = 19;
    //我收到的需求
    int DEMAND_RECEIVED = 20;

    String USER_ID = "user_id";
    String JOB_ID = "job_id";
}
