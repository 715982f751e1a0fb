// Stand-in for xUtils' com.lidroid.xutils.http.RequestParams: query-string and body (text or file) parameters.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * There is no addHeader, so no request headers can be set, unlike xUtils.
 */
public class RequestParams {
    private final List<String[]> query = new ArrayList<String[]>();
    private final List<Object[]> body = new ArrayList<Object[]>();

    public void addQueryStringParameter(String name, String value) {
        query.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        body.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        body.add(new Object[]{name, file});
    }

    public List<String[]> getQueryStringParams() {
        return query;
    }

    public List<Object[]> getBodyParams() {
        return body;
    }
}
