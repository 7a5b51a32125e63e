package com.zallevan.school.net.entity;

import com.zallevan.school.net.ErrorStatus;

/**
 * The envelope of every backend answer: {"status": int, "msg": text, "data": string}.
 * Request failures on the client side come back as a Response too, with an ErrorStatus code.
 */
public class Response {
    private int status;
    private String msg;
    private String data;

    public boolean isSuccess() {
        return status == ErrorStatus.OK;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
