package com.zallevan.school.net;

import com.zallevan.school.net.entity.ResponseVo;

/**
 * A request whose answer carries one T in "vo".
 */
public class BeanRequest<T> extends BaseRequest<ResponseVo<T>> {

    public BeanRequest(String url, ResponseListener<ResponseVo<T>> listener) {
        super(url, listener);
    }

    @Override
    protected ResponseVo<T> newResponse() {
        return new ResponseVo<T>();
    }
}
