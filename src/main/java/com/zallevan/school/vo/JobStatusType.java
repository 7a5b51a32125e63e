package com.zallevan.school.vo;

/**
 * 工作的状态
 */
public enum JobStatusType {
	open, //开放
	close, //关闭
	start, //开始
	pause, //暂停
	cancel, //取消
	end //结算
}
