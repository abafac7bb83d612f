package com.eltator.sdk.net;

/**
 * 一次请求的结果：state 为 HTTP 状态码，连接失败时为 HttpUtility.STATE_FAILED；result 为应答内容。
 */
public class HttpCallResult {
    /**
     * STATE_FAILED leaves result null, because the body is only set after a full read.
     */
    public int state;
    public String result;
}
