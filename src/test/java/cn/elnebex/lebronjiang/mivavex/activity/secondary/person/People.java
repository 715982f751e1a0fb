package cn.elnebex.lebronjiang.mivavex.activity.secondary.person;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import android.view.View;
import android.widget.ListView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.elnebex.lebronjiang.mivavex.AppRun;

/** Server-side set-up the person pages rest on, made through the calls the app sends. */
public class People {
    /** A multipart call with one string part per k=v and one small file part "0", as the app's uploads send. */
    public static JSONObject upload(AppRun run, String endpoint, String... fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.url() + endpoint + ".do").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        StringBuilder b = new StringBuilder();
        for (String f : fields) {
            b.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(f, 0, f.indexOf('='))
                    .append("\"\r\n\r\n").append(f.substring(f.indexOf('=') + 1)).append("\r\n");
        }
        b.append("--XyZ\r\nContent-Disposition: form-data; name=\"0\"; filename=\"card.png\"\r\n\r\npng\r\n--XyZ--\r\n");
        try (OutputStream out = c.getOutputStream()) {
            out.write(b.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The shown view of a list row (index counted after the headers), scrolled into view; null when absent. */
    public static View row(ListView list, int index) {
        int pos = list.getHeaderViewsCount() + index;
        if (pos >= list.getCount()) return null;
        list.setSelection(pos);
        AppRun.idle(100);
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** A verified consultant, as upgrade plus the operator's approval make one. */
    public static String consultant(AppRun run, String phone, String name) throws Exception {
        String rpid = run.newUser(phone, "pw", name);
        upload(run, "msget/base/upgrade", "rpid=" + rpid);
        run.server.approve(rpid);
        return rpid;
    }

    /** A verified user (identity approved), as the evaluator must be. */
    public static String verified(AppRun run, String phone, String name) throws Exception {
        String rpid = run.newUser(phone, "pw", name);
        run.call("msget/base/authentication", "rpid=" + rpid + "&idcardnum=110101199001011234");
        run.server.approve(rpid);
        return rpid;
    }

    /** A relation request of the given type (0 relation, 1 hire) from a, accepted by b. */
    public static void accept(AppRun run, String a, String b, int type) throws Exception {
        run.call(type == 0 ? "msget/relation/sendrelation" : "msget/relation/hire", "rpid=" + a + "&tarpid=" + b + "&content=hi&isAND=Y");
        run.call("msget/relation/applyrelation", "rpid=" + b + "&tarpid=" + a + "&type=" + type);
    }
}
