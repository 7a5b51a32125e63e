package com.zallevan.school.net;

import com.zallevan.school.net.entity.ResponseList;

/**
 * A request whose answer carries rows of T in "list".
 */
public class ListRequest<T> extends BaseRequest<ResponseList<T>> {

    public ListRequest(String url, ResponseListener<ResponseList<T>> listener) {
        super(url, listener);
    }

    @Override
    protected ResponseList<T> newResponse() {
        return new ResponseList<T>();
    }
}
