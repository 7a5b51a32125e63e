package com.zallevan.school.net.entity;

/**
 * An answer carrying one object (or number, or string) in "vo".
 */
public class ResponseVo<T> extends Response {
    private T vo;

    public T getVo() {
        return vo;
    }

    public void setVo(T vo) {
        this.vo = vo;
    }
}
