/*
 * An Activity whose onCreate only calls the base onCreate; it sets no layout and loads no data.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.Activity;
import android.os.Bundle;

public class MessageSearchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
