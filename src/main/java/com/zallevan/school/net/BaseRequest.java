package com.zallevan.school.net;

import com.alibaba.fastjson.JSON;
import com.android.pc.ioc.app.Ioc;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zallevan.school.App;
import com.zallevan.school.net.entity.Response;
import com.zallevan.school.vo.LoginVO;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST to the backend whose JSON answer is parsed into T (a Response or one of its subclasses)
 * and handed to the listener. Failures of any kind reach the listener as a failed Response, so
 * callers only ever implement onResponse.
 */
public abstract class BaseRequest<T> extends Request<T> {
    private static final int TIMEOUT_MS = 15000;

    private final com.android.volley.Response.Listener<T> mListener;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    /** The answer type named by the listener, e.g. ResponseList&lt;DynamicVO&gt;; null if it names none. */
    private final Type mType;

    protected BaseRequest(String url, com.android.volley.Response.Listener<T> listener) {
        super(Method.POST, url, null);
        mListener = listener;
        // Callers pass anonymous listeners, new ResponseListener<ResponseList<X>>(){}, whose generic
        // superclass keeps the type argument at runtime (the way BwAdapter reads its own).
        Type superclass = listener == null ? null : listener.getClass().getGenericSuperclass();
        mType = superclass instanceof ParameterizedType
                ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : null;
        // Different params go to one url, so nothing is cached, and a POST is never sent twice.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * A new, empty answer of this request's kind: the type parsed into when the listener names
     * none, and the object a failure is written into.
     */
    protected abstract T newResponse();

    public void addParam(String key, String value) {
        mParams.put(key, value);
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new LinkedHashMap<>(mParams);
        LoginVO loginVO = App.getInstance().getLoginVO();
        // The server knows the user by the token; calls that put their own token keep it.
        if (loginVO != null && loginVO.token != null && !params.containsKey("token")) {
            params.put("token", loginVO.token);
        }
        return params;
    }

    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T result = JSON.parseObject(json, mType != null ? mType : newResponse().getClass());
            if (result == null) {
                return com.android.volley.Response.error(new ParseError(response));
            }
            return com.android.volley.Response.success(result, null);
        } catch (Exception e) {
            return com.android.volley.Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        Ioc.getIoc().getLogger().e("request failed: " + getUrl() + " " + error);
        if (mListener == null) {
            return;
        }
        T failure = newResponse();
        // Every request's answer type is a Response.
        Response envelope = (Response) failure;
        if (error instanceof ParseError) {
            envelope.setStatus(ErrorStatus.JSON_PARSE_ERROR);
            envelope.setMsg("数据解析出错");
        } else if (error instanceof NetworkError || error instanceof TimeoutError) {
            envelope.setStatus(ErrorStatus.NETWORK_ERROR);
            envelope.setMsg("网络连接失败，请检查网络");
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            envelope.setStatus(ErrorStatus.REQUEST_FAILED);
            envelope.setMsg("服务器返回错误");
        } else {
            envelope.setStatus(ErrorStatus.CLIENT_PROTOCOL_ERROR);
            envelope.setMsg("请求出错");
        }
        // Callers read getData() on failures too (WelcomeActivity compares it with "1").
        envelope.setData("");
        mListener.onResponse(failure);
    }
}
