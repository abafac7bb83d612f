/*
 * Gives services one request path through HttpUtility and one error rule. Any state other than
 * 200, including STATE_FAILED, becomes an Exception whose message holds the state and the response
 * body.
 */
package com.eltator.sdk.net.service;

import com.eltator.sdk.net.HttpCallResult;
import com.eltator.sdk.net.HttpUtility;

import java.net.HttpURLConnection;

public class BaseService {

    protected HttpCallResult callHttpRequestAndResponse(String url, String charset, String params,
                                                        HttpUtility.HttpMethod method) {
        return HttpUtility.request(url, charset, params, method);
    }

    /** 请求失败或平台应答错误时抛出异常 */
    protected void transformsException(HttpCallResult result) throws Exception {
        if (result.state != HttpURLConnection.HTTP_OK) {
            throw new Exception("request failed, state " + result.state + ": " + result.result);
        }
    }
}
