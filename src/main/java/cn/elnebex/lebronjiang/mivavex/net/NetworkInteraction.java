/*
 * Sends app requests through two HTTP clients and reports every JSON reply through one
 * ResponseListener contract. An xUtils HttpUtils instance sends requests built from the shared
 * params and base_url fields: callers fill params through the setters, set the path with setURl,
 * then call sendGetRequest or sendPostRequest, or use ComNetworkInteraction, which does all three
 * and parses the reply. Ion sends multipart uploads that are built fresh on each call. Parse
 * errors and transport errors both end in onFailure, and every address is Config.Url plus a path
 * ending in .do.
 */
package cn.elnebex.lebronjiang.mivavex.net;

import android.content.Context;

import cn.elnebex.lebronjiang.mivavex.Config;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class NetworkInteraction {

    HttpUtils http;
    /**
     * Full address used by both send methods; setURl or ComNetworkInteraction must assign it
     * before sending, and the upload method ignores it.
     */
    public String base_url;
    /**
     * One parameter set per instance that nothing here clears, so keys added by the setters or by
     * earlier ComNetworkInteraction calls are sent again with later requests from the same
     * instance.
     */
    RequestParams params = new RequestParams();

    /**
     * 接口回调
     */
    public interface ResponseListener {
        /**
         * 网络请求数据成功
         *
         * @param statusCode    服务器响应码
         * @param code          服务器返回的数据代码
         * @param msg           服务器返回的数据信息
         * @param data          服务器返回的数据
         * @param dataPath      服务器返回的数据路径
         */
        void onSuccess(int statusCode, String code, String msg, org.json.JSONObject data, JSONArray dataPath, String rpid) throws JSONException;
        /**
         * 网络请求失败
         */
        void onFailure(String url, String message);
    }

    public NetworkInteraction() {
        http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(2000);// 缓存有效期2秒
    }

    /**
     * Turns each key=value arg into a query parameter, adds a data parameter, posts, and hands the
     * listener the reply's dataName object. Unlike setURl, url is appended as given, so dots stay
     * dots.
     */
    public void ComNetworkInteraction(final ResponseListener responseListener, final String dataName, String url, String... args) {
        base_url = Config.Url + url + ".do";
        String key = null;
        String value = null;
        StringBuffer str = new StringBuffer();

        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < args.length; i++) {
            try {
                // Limit 2 keeps later '=' in the value: "a=b=c" gives key a and value b=c, while
                // "a" gives key a and value "". The split never yields an empty array, so key is
                // always set.
                String[] keyValue = args[i].split("=", 2);
                if (keyValue.length == 2) {
                    key = keyValue[0];
                    value = keyValue[1];
                } else if (keyValue.length == 1) {
                    key = keyValue[0];
                    value = "";
                }
                // 空数据改为""
                if ("null".equals(value)) {
                    value = "";
                }

                params.addQueryStringParameter(key, value);
                LogUtils.e("key=" + key + ";value=" + value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The loop adds nothing to jsonObject, so data always carries an empty JSON object.
        setData(jsonObject.toString());

        // The method is POST, but the args still travel in the query string because they were
        // added with addQueryStringParameter.
        sendPostRequest(new NetworkCallback<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.e("statusCode:" + responseInfo.statusCode + ".............."
                        + NetworkInteraction.getJSON(responseInfo.result));

                try {
                    org.json.JSONObject rootJsonObject = new org.json.JSONObject(responseInfo.result);
                    String code = rootJsonObject.optString("code");
                    String msg = rootJsonObject.optString("msg");
                    String rpid = rootJsonObject.optString("rpid");
                    // optJSONObject yields null when dataName is missing or is not an object, so
                    // listeners must accept null data; dataPath is always null here.
                    org.json.JSONObject jsonObject = rootJsonObject.optJSONObject(dataName);

                    if (responseListener != null) {
                        responseListener.onSuccess(responseInfo.statusCode, code, msg, jsonObject, null, rpid);
                    }

                } catch (JSONException e) {
                    // Also reached when the listener's own onSuccess throws JSONException, so
                    // onFailure can follow a started onSuccess.
                    e.printStackTrace();
                    LogUtils.d("接口返回的数据格式不对！" + responseInfo.result);
                    if (responseListener != null) {
                        responseListener.onFailure(base_url, "接口返回的数据格式不对！");
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                if (responseListener != null) {
                    responseListener.onFailure(base_url, s);
                }
            }

        });
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * 添加具体参数类 键和值对
     *
     * @param data
     */
    public void setData(String data) {
        params.addQueryStringParameter("data", data);
    }

    /**
     * 添加具体参数类 键和值对
     *
     * @param key
     * @param value
     */
    public void setrequstData(String key, String value) {
        params.addQueryStringParameter(key, value);
    }

    /**
     * 添加具体参数类 键和值对 以UTF-8重新构造字符串后放入请求体
     *
     * @param key
     * @param value
     */
    public void setrequstData2(String key, String value) {
        try {
            // Encodes with the platform default charset and decodes as UTF-8, which leaves the
            // text unchanged where the default is UTF-8, as on Android.
            params.addBodyParameter(key, new String(value.getBytes(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置网络请求路径
     *
     * @param murl
     */
    public void setURl(String murl) {
        // Dots become path segments: "user.login" yields Config.Url + "user/login.do".
        base_url = Config.Url + murl.replace(".", "/") + ".do";
    }

    /**
     * 添加文件(上传文件)
     *
     * @param filename 参数名
     * @param file     文件
     */
    public void addFile(String filename, final File file) {
        // The file is stored in the shared params, so it goes with the next request this instance
        // sends.
        params.addBodyParameter(filename, file);

    }

    /**
     * 下载文件
     *
     * @param url    网络上地址
     * @param target 文件下载以后的存放路径，如：new/demo.mp3
     * @param callback 回调接口
     */

    public void download(final String url, String target, RequestCallBack<File> callback) {
        http.download(url, target, false, false, callback);
    }

    /**
     * get方式发送参数和业务请求
     *
     * @param callback
     */
    public void sendGetRequest(NetworkCallback<String> callback) {
        // Sends whatever params hold now to base_url.
        http.send(HttpRequest.HttpMethod.GET, base_url, params, callback);

    }

    /**
     * post方式发送参数和业务请求
     *
     * @param callback
     */
    public void sendPostRequest(NetworkCallback<String> callback) {
        http.send(HttpRequest.HttpMethod.POST, base_url, params, callback);

    }

    public static String getJSON(String jsonString) {
        StringBuffer sb = new StringBuffer();
        sb.append(jsonString);
        // Log formatting only: a newline goes after each { [ and , and before each } ], so
        // {"a":[1,2]} becomes {\n"a":[\n1,\n2\n]\n}. Characters inside string values are split
        // too, and a null input yields "null".
        return sb.toString().replace("{", "{\n").replace("}", "\n}")
                .replace("[", "[\n").replace("]", "\n]").replace(",", ",\n");
    }

    /**
     * Multipart upload through Ion with a 30-second timeout; it never touches params, and its
     * local base_url shadows the field.
     */
    public void uploadDataAndFileFromServer2(final ResponseListener responseListener, final Context context, final String url, Map<String, String> map, String... args) {
        StringBuffer buf = new StringBuffer();
        buf.append(Config.Url);
        buf.append(url.replace(".", "/")+".do");
        String base_url = buf.toString();
        Builders.Any.B budlder = Ion.with(context).load(base_url);

        String key;
        String value;
        for (int i = 0; i < args.length; i++) {
            String args_ = args[i];
            // The key is the text before the first '=' and the value is everything after it;
            // without '=', indexOf gives -1, so "token" yields key and value both "token".
            key = args_.split("=")[0];
            value = args_.substring(args_.indexOf("=") + 1);
            LogUtils.e("key=" + key + ";value=" + value);
            budlder.setMultipartParameter(key, value);
        }
        if (null != map && map.size() > 0) {
            // Files are looked up by keys "0" to size-1 and sent under part names equal to that
            // index. {"0":a,"2":b} has size 2, so only a is sent; null paths are skipped.
            for (int i = 0; i < map.size(); i++) {
                String filePathItem = map.get(String.valueOf(i));
                LogUtils.e("filePath=" + filePathItem);
                if (null != filePathItem) {
                    budlder.setMultipartFile(i + "", new File(filePathItem));
                }
            }
        }
        budlder.setTimeout(30*1000);
        budlder.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                LogUtils.e(url + "的接口exception=" + e);
                LogUtils.e(url + "的接口result=" + result);

                if (null != e) {
                    // Timeouts are recognised only by these exact toString texts; any other
                    // exception, including a timeout with different text, is passed on as
                    // e.toString() with no toast.
                    if ("java.util.concurrent.TimeoutException".equals(e.toString()) || "com.lidroid.xutils.exception.HttpException: java.net.SocketTimeoutException".equals(e.toString())) {
                        if (null != responseListener) {
                            ToastUtils.show(context, "网络请求超时");
                            responseListener.onFailure(url, "网络请求超时");
                        } else {
                            ToastUtils.show(context, "请先实现ResponseListener接口");
                            LogUtils.d("请先实现ResponseListener接口");
                        }
                    } else if (null != responseListener) {
                        responseListener.onFailure(url, e.toString());
                    }
                } else {
                    if (null != responseListener) {

                        try {
                            org.json.JSONObject rootJsonObject = new org.json.JSONObject(result);
                            // This endpoint's status is read from "ret" rather than "code", and
                            // the listener gets statusCode 0 and null data.
                            String code = rootJsonObject.optString("ret");
                            String msg = rootJsonObject.optString("msg");
                            String rpid = rootJsonObject.optString("rpid");

                            responseListener.onSuccess(0, code, msg, null, null, rpid);

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                            LogUtils.d(url + "接口返回的数据格式不对！" + result);
                            responseListener.onFailure(url, "接口返回的数据格式不对！");
                        }

                    } else {
                        LogUtils.d("请先实现ResponseListener接口");
                    }
                }

            }
        });

    }
}
