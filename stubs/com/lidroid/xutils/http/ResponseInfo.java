// Stand-in for xUtils' com.lidroid.xutils.http.ResponseInfo: the HTTP status and the result (body text or file).
package com.lidroid.xutils.http;

/**
 * No response headers are kept, unlike xUtils.
 */
public final class ResponseInfo<T> {
    public final int statusCode;
    public T result;

    public ResponseInfo(int statusCode, T result) {
        this.statusCode = statusCode;
        this.result = result;
    }
}
