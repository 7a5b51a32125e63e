package com.zallevan.school.net;

import com.zallevan.school.net.entity.Response;

/**
 * A request whose answer is the bare envelope: status, msg and data.
 */
public class SimpleRequest extends BaseRequest<Response> {

    public SimpleRequest(String url, ResponseListener<Response> listener) {
        super(url, listener);
    }

    @Override
    protected Response newResponse() {
        return new Response();
    }
}
