/*
 * Base callback for network requests whose failure handler only logs the message. A subclass that
 * does not override onFailure is never told about the failure beyond that log.
 */
package cn.elnebex.lebronjiang.mivavex.net;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

/**
 * net work callback
 *
 * @param <T> network main data
 */
public abstract class NetworkCallback<T> extends RequestCallBack<T> {
    /**
     * Subclasses may override this to react to a failure.
     */
    @Override
    public void onFailure(HttpException e, String s) {
        LogUtils.e("...........onFailure..........." + s);
    }
}
