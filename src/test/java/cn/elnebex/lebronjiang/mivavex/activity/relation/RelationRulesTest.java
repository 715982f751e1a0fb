/*
 * Checks relation rules both on screen and on the server. Each test builds users and relations
 * with server calls and logs one user in through RelationTabTest.open. It then drives the relation
 * screens and confirms the result twice: in the views, and in what the server returns afterwards.
 * The helpers open, details, row, text, relate, hire and group are shared with RelationTabTest.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.elnebex.lebronjiang.mivavex.AppRun;

import static cn.elnebex.lebronjiang.mivavex.activity.relation.RelationTabTest.details;
import static cn.elnebex.lebronjiang.mivavex.activity.relation.RelationTabTest.group;
import static cn.elnebex.lebronjiang.mivavex.activity.relation.RelationTabTest.hire;
import static cn.elnebex.lebronjiang.mivavex.activity.relation.RelationTabTest.open;
import static cn.elnebex.lebronjiang.mivavex.activity.relation.RelationTabTest.relate;
import static cn.elnebex.lebronjiang.mivavex.activity.relation.RelationTabTest.row;
import static cn.elnebex.lebronjiang.mivavex.activity.relation.RelationTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules relations rest on: a request is answered once, a relation is mutual, fixed groups stay. */
@RunWith(RobolectricTestRunner.class)
public class RelationRulesTest {
    @Test
    public void aRequestIsAnsweredOnceAndOtherRowsKeepTheirButtons() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000100", "pw", "甲一百");
        // Eight askers, each sending me a request, fill the new-requests list with several rows,
        // so row may need to scroll and row views get reused.
        String[] askers = new String[8];
        for (int i = 0; i < askers.length; i++) {
            askers[i] = run.newUser("1393000010" + (i + 1), "pw", "问" + i);
            run.call("msget/relation/sendrelation", "rpid=" + askers[i] + "&tarpid=" + me + "&content=hi");
        }
        ViewPager pager = open(run, "13930000100");
        ListView list = details(pager, R.id.tab_new);
        // Ignores the request of the last asker, whose name is 问7.
        row(list, "问7").findViewById(R.id.btn_ignore).performClick();
        assertTrue(AppRun.await(() -> AppRun.texts(list).contains("已忽略")));
        // Answering the ignored request again on the server gives ret "1", unlike the "0" that
        // relate asserts for a first answer.
        assertEquals("1", run.call("msget/relation/applyrelation", "rpid=" + me + "&tarpid=" + askers[7] + "&type=0").getString("ret"));
        // The first asker's row is found before the loop, because row may scroll the list, and the
        // loop then checks the rows on screen at that point.
        View last = row(list, "问0");
        // Every row on screen still shows accept and no finish label, so ignoring one row changed
        // no other row's buttons, reused views included.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(list.getChildAt(i).findViewById(R.id.btn_accept).isShown());
            assertFalse(list.getChildAt(i).findViewById(R.id.txt_finish).isShown());
        }
        last.findViewById(R.id.btn_accept).performClick();
        // Waits until the accepted label shows and the relation count on the first page reads 1,
        // so accepting also refreshes the count.
        assertTrue(AppRun.await(() -> AppRun.texts(list).contains("已接受") && "1".equals(text(pager, R.id.txt_relation_number))));
        // Passing the already accepted request with passrelation is also answered ret "1".
        assertEquals("1", run.call("msget/relation/passrelation", "rpid=" + me + "&tarpid=" + askers[0]).getString("ret"));
        // The asker's own list on the server now holds exactly one relation, so accepting made the
        // relation mutual.
        assertEquals(1, run.call("msget/base/relation/list", "rpid=" + askers[0]).getJSONArray("list").size());
    }

    @Test
    public void fixedGroupsAndConsultantRowsStayAsTheyAre() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000111", "pw", "甲一一一"), adviser = run.newUser("13930000112", "pw", "顾问一一二");
        hire(run, me, adviser);
        ViewPager pager = open(run, "13930000111");
        ListView list = details(pager, R.id.tab_list);
        // Kept so the assertSame below can show that tapping role on a consultant row opened no
        // new popup.
        PopupWindow before = AppRun.popup();
        row(list, "顾问一一二").findViewById(R.id.btn_role).performClick();
        assertEquals("不能修改顾问或者客户分组", ShadowToast.getTextOfLatestToast());
        assertSame(before, AppRun.popup());
        details(pager, R.id.tab_group);
        row(list, "同事").performClick();
        Activity screen = AppRun.follow(run.main);
        // Kept so the assertSame below can show that tapping delete on the fixed group raised no
        // confirm dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.top_panel_right).performClick();
        assertEquals("不能删除系统分组", ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(screen.isFinishing());
        // A delgroup call on the server returns ret "1", and the group lookup below still finds
        // 同事.
        assertEquals("1", run.call("msget/relation/delgroup", "rpid=" + me + "&groupid=3").getString("ret"));
        assertNotNull(group(run, me, "同事"));
        run.main.findViewById(R.id.btn_manage).performClick();
        // The manage screen has no rows even though me has hired the adviser, so consultant
        // relations are not offered there for batch actions.
        assertEquals(0, ((ListView) AppRun.follow(run.main).findViewById(R.id.list)).getCount());
    }

    @Test
    public void aDeletedRelationEndsOnBothSidesAndRowsShowTheirOwnFrame() throws Exception {
        AppRun run = new AppRun();
        String me = run.newUser("13930000121", "pw", "甲一二一"), b = run.newUser("13930000122", "pw", "乙一二二");
        String c = run.newUser("13930000123", "pw", "顾问一二三");
        relate(run, me, b);
        relate(run, me, c);
        // c becomes a consultant only after both relations exist, so its row is an ordinary
        // relation that must still show the consultant frame.
        run.consultant(c);
        ViewPager pager = open(run, "13930000121");
        run.main.findViewById(R.id.btn_manage).performClick();
        Activity manage = AppRun.follow(run.main);
        ListView list = (ListView) manage.findViewById(R.id.list);
        // Deletes one relation per pass; after the first pass only the consultant row is left, and
        // its frame is checked so that a reused view does not keep the frame of the row deleted
        // before it.
        for (String name : new String[]{"乙一二二", "顾问一二三"}) {
            row(list, name).performClick();
            manage.findViewById(R.id.btn_batch_delete).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(AppRun.await(() -> !AppRun.texts(list).contains(name)));
            if (list.getCount() > 0) {
                ImageView frame = (ImageView) row(list, "顾问一二三").findViewById(R.id.img_portrait_frame);
                assertEquals(R.drawable.img_portrait_frame_consultant, shadowOf(frame.getDrawable()).getCreatedFromResId());
            }
        }
        // Once both relations are deleted, the count on the first page goes back to 0.
        assertTrue(AppRun.await(() -> "0".equals(text(pager, R.id.txt_relation_number))));
        // Both former partners also have empty lists on the server, so a deletion ends the
        // relation on their side too.
        assertEquals(0, run.call("msget/base/relation/list", "rpid=" + b).getJSONArray("list").size());
        assertEquals(0, run.call("msget/base/relation/list", "rpid=" + c).getJSONArray("list").size());
    }

    @Test
    public void theNextLoginAfterALogoutSeesItsOwnRelations() throws Exception {
        AppRun run = new AppRun();
        String first = run.newUser("13930000131", "pw", "先登一三一"), b = run.newUser("13930000132", "pw", "乙一三二");
        // The second account has no relations, so any relation shown after it logs in would be
        // left over from the first account.
        run.newUser("13930000133", "pw", "后登一三三");
        relate(run, first, b);
        ViewPager pager = open(run, "13930000131");
        assertEquals("1", text(pager, R.id.txt_relation_number));
        // Leaves the relation tab before logging out, so coming back to it later must load the new
        // user's data.
        run.main.findViewById(R.id.tab_home).performClick();
        // Logs out through the broadcast action the app listens for, then pauses for it to be
        // handled.
        run.main.sendBroadcast(new Intent("com.mivavex.type.logout"));
        AppRun.idle(300);
        assertTrue(run.login("13930000133", "pw"));
        run.main.findViewById(R.id.tab_relation).performClick();
        // The pager object from the first login is read again, so the tab must refresh in place
        // with the new user's name and a count of 0.
        assertTrue(AppRun.await(() -> "后登一三三".equals(text(pager, R.id.txt_name)) && "0".equals(text(pager, R.id.txt_relation_number))));
        assertFalse(AppRun.texts(details(pager, R.id.tab_list)).contains("乙一三二"));
    }
}
