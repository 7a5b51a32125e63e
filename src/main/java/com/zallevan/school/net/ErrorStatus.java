/*
 * Defines integer status codes for request results: 0 for success, -5 for a network failure, and
 * 508 to 512 for server or client-side handling errors.
 */
package com.zallevan.school.net;

/**
 * Each value is distinct and is a compile-time constant, so callers keep the old number until they
 * are rebuilt.
 */
public interface ErrorStatus {
    /**
     * 表示请求成功
     */
    int OK = 0;
    /**
     * 表示网络错误
     */
    int NETWORK_ERROR = -5;
    /**
     * 服务器返回错误
     */
    int REQUEST_FAILED = 512;
    /**
     * 返回客户端处理出错
     */
    int JSON_PARSE_ERROR = 511;
    /**
     * 返回客户端IO流出错
     */
    int IO_ERROR = 510;
    /**
     * 返回客户端编码格式错误
     */
    int UNSUPPORTED_ENCODING = 509;

    /**
     * 返回客户端协议错误
     */
    int CLIENT_PROTOCOL_ERROR = 508;
}
