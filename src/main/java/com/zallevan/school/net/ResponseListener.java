package com.zallevan.school.net;

import com.android.volley.Response;

/**
 * Listener of a request's answer. Callers subclass it anonymously with the full answer type,
 * e.g. new ResponseListener&lt;ResponseList&lt;DynamicVO&gt;&gt;(){}, from which the request reads
 * the type to parse into. Failures arrive here too, as an answer whose isSuccess() is false.
 */
public abstract class ResponseListener<T> implements Response.Listener<T> {
}
