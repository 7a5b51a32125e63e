/*
 * Holds the relative request paths the client sends to its server, one String constant per action,
 * grouped loosely by path prefix such as dynamic/, praise/, comment/, favorite/, user/, app/,
 * mission/, job/ and dict/. The values carry no host and no leading slash, and some end in .shtml
 * while others do not, so each constant must be used exactly as written. The get or post note in
 * each Javadoc is only documentation; nothing here chooses the HTTP method, so whatever sends the
 * request must match it.
 */
package com.zallevan.school.net;

/**
 * Every field of an interface is implicitly public, static and final, and each of these is a
 * compile-time String constant, so classes that read one get the value copied in when they are
 * compiled; after editing a path, rebuild every class that uses it. DEL_PRIVATE_MESSAGE and
 * DEL_TYPE_MESSAGE hold the identical path app/deleteMessageByType.shtml, so code that compares a
 * path by value cannot tell which constant it came from, and changing one leaves the other as it
 * was.
 */
public interface Api {
    /**
     * 环证推送 get
     */
    String GET_CHANNELS = "api/getChannels";
    /**
     * 首页工作滚动条 get
     */
    String API_GET_INDEX_JOB_SCROLLS = "getIndexJobScrolls";
    /**
     * 充值（post）
     */
    String USER_RECHARGE = "user/recharge";
    /**
     * 校验token（主动） （post）
     */
    String VALID_TOKEN = "api/user/validToken.shtml";
    /**
     * 动态滚动条（get）
     */
    String DYNAMIC_SCROLLER = "dynamic/dynamicScroller";
    /**
     * 动态列表（post）
     */
    String DYNAMIC_DYNAMICS_LIST = "dynamic/dynamicsList";
    /**
     * 创建动态（post）
     */
    String DYNAMIC_CREATE_DYNAMIC = "dynamic/createDynamic";
    /**
     * 动态详情（post）
     */
    String DYNAMIC_DYNAMIC_DETAIL = "dynamic/dynamicDetail";
    /**
     * 删除动态（post）
     */
    String DEL_DYNAMIC = "dynamic/delDynamic";
    /**
     * 获取我关注人（post）
     */
    String DYNAMIC_CONCERN_LIST = "dynamic/concernList";
    /**
     * 获取关注人的动态（post）
     */
    String DYNAMIC_CONCERN_DYNAMIC = "dynamic/concernDynamics";
    /**
     * 关注（post）
     */
    String DYNAMIC_CONCERN = "dynamic/concern";
    /**
     * 是否关注（post）
     */
    String DYNAMIC_ISCONCERN = "dynamic/isconcern";
    /**
     * 不再关注（post）
     */
    String DYNAMIC_UNCONCERN = "dynamic/unconcern";
    /**
     * 点赞动态（post）
     */
    String DYNAMIC_PRAISE_PRAISE = "dynamic/praise/praiseDynamic";
    /**
     * 取消点赞动态（post）
     */
    String DYNAMIC_PRAISE_CANCEL_PRAISE = "dynamic/praise/cancelPraiseDynamic";
    /**
     * 我点过赞的列表（post）
     */
    String PRAISE_PRAISE_LIST = "praise/praiseList";
    /**
     * 我是否点过赞（post）
     */
    String PRAISE_PRAISE_ISMARK = "praise/ismark";
    /**
     * 我点赞（post）
     */
    String PRAISE_PRAISE_MARK = "praise/mark";
    /**
     * 取消点赞（通用）（post）
     */
    String PRAISE_PRAISE_UNMARK = "praise/unmark";
    /**
     * 评论列表（通用）（post）
     */
    String COMMENT_COMMENT_LIST = "comment/commentList";
    /**
     * 评论（通用）（post）
     */
    String COMMENT_NEW_COMMENT = "comment/newComment";
    /**
     * 删除评论（post）
     */
    String DEL_COMMENT = "comment/delComment";
    /**
     * 创建分享（post）
     */
    String CREATE_SHARE = "share/createShare.shtml";
    /**
     * 我收藏的列表（通用）（post）
     */
    String FAVORITE_FAVORITE_LIST = "favorite/favoriteList";
    /**
     * 是否收藏（post）
     */
    String FAVORITE_ISMARK = "favorite/ismark";
    /**
     * 收藏（post）
     */
    String FAVORITE_MARK = "favorite/mark";
    /**
     * 取消收藏（post）
     */
    String FAVORITE_UNMARK = "favorite/unmark";
    /**
     * 不感兴趣（post）
     */
    String DYNAMIC_UN_INTEREST = "dynamic/unInterest";
    /**
     * 发布任务栏滚动条（get）
     */
    String FOR_INDEX_DEMAND_SCOLLER = "forIndexDemandScoller";
    /**
     * 技能（get）
     */
    String FOR_INDEX_SKILL_LIST = "forIndexSkillList";
    /**
     * 修改简历（post）
     */
    String USER_FOR_SAVE_RESUME = "user/forSaveResume.shtml";
    /**
     * 获取简历（post）
     */
    String USER_FOR_USER_RESUME = "user/forUserResume.shtml";
    /**
     * 用户资金列表（post）
     */
    String POINT_RULE_FOR_USER_POINT_TRADE_HISTORY = "pointRule/forUserPointTradeHistory.shtml";
    /**
     * 用户信用点数列表（post）
     */
    String POINT_RULE_FOR_USER_CREDIT_POINT_TRADE_HISTORY = "pointRule/forUserCreditPointTradeHistory.shtml";
    /**
     * 用户提醒设置获取（post）
     */
    String FOR_USER_TIPS_CONFIG_LIST = "userTipsConfig/forUserTipsConfigList";
    /**
     * 用户提醒保存（post）
     */
    String SAVE_USER_TIPS_CONFIG = "userTipsConfig/saveUserTipsConfig";
    /**
     * 提现申请（post）
     */
    String CASH_APPLY = "cash/applyCash.shtml";
    /**
     * 提现列表（post）
     */
    String CASH_LIST = "cash/forCashList.shtml";
    /**
     * 奖励规则列表（post）
     */
    String POINT_RULE_FOR_POINT_RULE_LIST = "pointRule/forPointRuleList.shtml";
    /**
     * 设置支付方式（post）
     */
    String USER_FOR_SAVE_USER_PAY_ACCOUNT = "user/forSaveUserPayAccount.shtml";
    /**
     * 获取支付方式（post）
     */
    String USER_FOR_USER_PAY_ACCOUNT = "user/forUserPayAccount.shtml";
    /**
     * 用户积分列表统计（post）
     */
    String USER_FOR_USER_CREDIT_POINTS_LIST = "user/forUserCreditPointsList.shtml";
    /**
     * 用户现金列表统计（post）
     */
    String USER_FOR_USER_POINTS_LIST = "user/forUserPointsList.shtml";
    /**
     * 查询我的钱包信息（post）
     */
    String USER_FOR_USER_WALLET = "user/forUserWallet.shtml";
    /**
     * 查询用户钱包交易历史记录（post）
     */
    String USER_FOR_USER_WALLET_TRADE_HISTORY = "user/forUserWalletTradeHistory.shtml";
    /**
     * 查询我的完整证书列表（post）
     */
    String USER_FOR_USER_CERTIFICATE_LIST = "user/forUserCertificateList.shtml";
    /**
     * 保存我的服务证书（post）
     */
    String USER_FOR_SAVE_USER_CERTIFICATE = "user/forSaveUserCertificate.shtml";
    /**
     * 设置简历教育（post）
     */
    String USER_FOR_SAVE_USER_EDUCATION = "user/forSaveUserEducation.shtml";
    /**
     * 设置简历实践（post）
     */
    String USER_FOR_SAVE_USER_PRACTICE = "user/forSaveUserPractice.shtml";
    /**
     * 设置简历标签（post）
     */
    String USER_FOR_SAVE_USER_TAGS = "user/forSaveUserTags.shtml";
    /**
     * 服务是否进行中（post）
     */
    String FOR_USER_STATES = "user/forUserStates.shtml";
    /**
     * 清除消息总数（post）
     */
    String CLEAR_MESSAGE_COUNT = "app/clearMessageCount.shtml";
    /**
     * 发送消息（post）
     */
    String SEND_MESSAGE = "app/sendMessage.shtml";
    /**
     * 回话消息列表（post）
     */
    String USER_CHAT_LIST = "app/userChatList.shtml";
    /**
     * 消息列表（post）
     */
    String MESSAGE_LIST = "app/messageList.shtml";
    /**
     * 会话消息列表（post）
     */
    String USER_MESSAGE_LIST = "app/userMessageList.shtml";
    /**
     * 获取消息全部统计信息（post）
     */
    String GET_MESSAGE_INFO = "app/getMessageInfo.shtml";
    /**
     * 删除会话（post）
     */
    String DEL_MESSAGE = "app/deleteMessageById.shtml";
    /**
     * 删除消息（post）
     */
    String DEL_PRIVATE_MESSAGE = "app/deleteMessageByType.shtml";
    /**
     * 删除消息（post）
     */
    String DEL_TYPE_MESSAGE = "app/deleteMessageByType.shtml";
    /**
     * 查看消息（post）
     */
    String VIEW_CHAT_MESSAGE = "app/viewChatMessage.shtml";
    /**
     * 查看消息（post）
     */
    String VIEW_MESSAGE = "app/viewedMessage.shtml";
    /**
     * 任务列表（post）
     */
    String USER_MISSION_LIST = "mission/userMissionList";
    /**
     * 查看任务（post）
     */
    String USER_MISSION_DETAIL = "mission/missionDetail";
    /**
     * 删除任务（post）
     */
    String DEL_MISSION = "mission/delMission";
    /**
     * 任务接受列表（post）
     */
    String USER_MISSION_RECEIPTORS = "mission/missionReceiptors";
    /**
     * 接受任务（post）
     */
    String USER_MISSION_ACCEPT = "mission/acceptMission";
    /**
     * 任务接受（post）
     */
    String USER_MISSION_CONFIRM_ACCEPT = "mission/confirmAcceptedMission";
    /**
     * 支付任务（post）
     */
    String PAY_ACCEPTED_MISSION = "mission/payAcceptedMission";
    /**
     * 接受任务列表（post）
     */
    String USER_RECEIPTOR_MISSION_LIST = "mission/userReceiptorMissionList";
    /**
     * 任务创建或者更新（post）
     */
    String SAVE_MISSION = "mission/saveMission";
    /**
     * 用户个人资料设置（post）
     */
    String USER_FOR_SAVE = "user/forSave.shtml";
    /**
     * 添加标签（post）
     */
    String USER_TAG_FOR_SAVE = "user/tag/forSave.shtml";
    /**
     * 别的用户的详情信息（post）
     */
    String USER_FOR_USER_DETAIL = "user/forUserDetail.shtml";
    /**
     * 用户文档列表
     */
    String USER_FOR_USER_DOCS_LIST = "user/forUserDocsList.shtml";
    /**
     * 用户资料详情
     */
    String USER_FOR_USER_PROFILE_DETAIL = "user/forUserProfileDetail.shtml";
    /**
     * 修改密码（post）
     */
    String API_CHANGE_PASSWORD = "api/changePassword";
    /**
     * 发送验证码（get）
     */
    String API_SEND_CHANGEPASSWORDS_CODE = "sendCode";
    /**
     * 忘记密码（get）
     */
    String RESET_PASSWORD = "resetPassword";
    /**
     * 登录（get）
     */
    String API_LOGIN = "login";
    /**
     * 注册
     */
    String API_REGISTER = "register";
    /**
     * 注册验证码（get）
     */
    String API_SEND_REGISTER_CODE = "sendRegisterCode";
    /**
     * 注册设备（post）
     */
    String API_REG_DEVICE = "api/regDevice";
    /**
     * 保存用户的标签（post）
     */
    String USER_TAG_FOR_SAVE_TAG_COMMON = "user/tag/forSaveTagCommon.shtml";
    /**
     * 查询当前用户的指定状态标签（post）
     */
    String USER_TAG_FOR_USER_COMMON_TAG_LIST = "user/tag/forUserCommonTagList.shtml";
    /**
     * 查询当前用户的指定实例列表（post）
     */
    String USER_TAG_FOR_USER_TAG_PROP_LIST = "user/tag/forUserTagPropList.shtml";
    /**
     * 查询当前用户的指定实例列表（post）
     */
    String USER_FOR_USER_TAG_PROP_LIST = "user/forUserTagPropList.shtml";
    /**
     * 查询当前用户的标签列表（post）
     */
    String USER_TAG_FOR_USER_TAG_LIST = "user/tag/forUserTagList.shtml";
    /**
     * 删除用户的指定标签（post）
     */
    String USER_TAG_FOR_DELETE = "user/tag/forDelete.shtml";
    /**
     * 反馈用户意见（post）
     */
    String FOR_BACK_USER_IDEA = "user/forFeedBackUserIdea.shtml";
    /**
     * 申诉列表
     */
    String FOR_USER_IDEA_LIST = "user/forUserIdeaList.shtml";
    /**
     * 获取字典值（post）
     */
    String FOR_DICT_LIST_BY_PID = "api/dict/forDictListByPID.shtml";
    /**
     * 获取字典值（post）
     */
    String FOR_DICT_LIST_BY_CODE = "api/dict/forDictListByCODE.shtml";
    /**
     * 获取字典列表（post）
     */
    String FOR_DICT_ALL_LIST = "dict/forDictAllList.shtml";
    /**
     * 查询所有问题列表（post）
     */
    String PROBLEM_FOR_PROBLEM_LIST = "problem/forProblemList.shtml";
    /**
     * 申诉（post）
     */
    String INFORM_FOR_SAVE = "inform/forSave.shtml";
    /**
     * 系统消息详情
     */
    String SYSTEM_MESSAGE_SYSTEM_MESSAGE_DETAIL = "systemMessage/systemMessageDetail";
    /**
     * 系统消息列表
     */
    String SYSTEM_MESSAGE_USER_SYSTEM_MESSAGE_LIST = "systemMessage/userSystemMessageList";
    /**
     * 获取工作类型
     */
    String JOB_JOB_TYPE_LIST = "job/jobTypeList";
    /**
     * 获取工作列表
     */
    String JOB_JOB_LIST = "job/jobList";
    /**
     * 获取工作详情
     */
    String JOB_JOB_DETAIL = "job/jobDetail";
    /**
     * 用户是否已经接单
     */
    String JOB_IS_USER_RECEPTORED_JOB = "job/isUserReceptoredJob";
    /**
     * 接单
     */
    String JOB_ACCEPT_JOB = "job/acceptJob";
    /**
     * 取消接单
     */
    String JOB_CANCEL_JOB = "job/cancelReceiptoredJob";
    /**
     * 获取用户接单
     */
    String JOB_USER_RECEIPTOR_JOB_LIST = "job/userReceiptorJobList";
    /**
     * 首页最新任务列表
     */
    String API_GET_INDEX_NEW_JOBS = "getIndexNewJobs";
}
