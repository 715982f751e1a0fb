package cn.elnebex.lebronjiang.mivavex.activity.main;

import android.widget.TextView;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loginFromThePopupShowsTheAccountInTheHeader() throws Exception {
        AppRun run = new AppRun();
        String rpid = run.newUser("13800000001", "secret1", "张三");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13800000001", "secret1"));
        assertEquals(rpid, GlobalParams.me.getRpid());
        assertEquals("张三", ((TextView) run.main.findViewById(R.id.txt_username)).getText().toString());
    }
}
