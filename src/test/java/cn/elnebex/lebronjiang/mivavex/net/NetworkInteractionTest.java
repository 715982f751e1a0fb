/*
 * Checks that NetworkInteraction passes a failed reply and a malformed reply to
 * ResponseListener.onFailure, and that its query parameters split only at the first equals sign.
 * The listener records every callback in heard, so the await on its size orders the checks.
 */
package cn.elnebex.lebronjiang.mivavex.net;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.elnebex.lebronjiang.mivavex.AppRun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkInteractionTest {
    /** What reached the listener: "ok:<code>" or "failure:<url>". */
    final List<String> heard = new ArrayList<>();
    final NetworkInteraction.ResponseListener listener = new NetworkInteraction.ResponseListener() {
        @Override
        public void onSuccess(int statusCode, String code, String msg, JSONObject data, JSONArray dataPath, String rpid) {
            heard.add("ok:" + code);
        }

        @Override
        public void onFailure(String url, String message) {
            heard.add("failure:" + url);
        }
    };

    @Test
    public void failedAndMalformedRepliesReachTheListener() throws Exception {
        // The instance is discarded; only its construction is needed before the calls.
        new AppRun();
        // a reply that is no JSON
        new NetworkInteraction().uploadDataAndFileFromServer2(listener, RuntimeEnvironment.getApplication(),
                "upload.none", null, "rpid=a1");
        assertTrue(AppRun.await(() -> heard.size() == 1));
        assertEquals("failure:upload.none", heard.get(0));
        // an HTTP error of a plain request
        NetworkInteraction com = new NetworkInteraction();
        // The endpoint msget/base/none matches no case in the server's Store, so the server
        // answers 404.
        com.ComNetworkInteraction(listener, "data", "msget/base/none", "k=a=b", "e=");
        assertTrue(AppRun.await(() -> heard.size() == 2));
        // The failure URL ends in .do, showing that ComNetworkInteraction appends it to the
        // endpoint.
        assertTrue(heard.get(1), heard.get(1).startsWith("failure:") && heard.get(1).endsWith("msget/base/none.do"));
        // a value holding "=" is sent whole
        assertEquals("a=b", com.getParams().getQueryStringParams().get(0)[1]);
        // e= yields an empty value rather than a missing one.
        assertEquals("", com.getParams().getQueryStringParams().get(1)[1]);
    }
}
