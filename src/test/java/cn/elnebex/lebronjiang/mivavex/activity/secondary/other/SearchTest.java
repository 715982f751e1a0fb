/*
 * Drives the search screen under Robolectric against a server that AppRun fills through the same
 * calls the app sends. setUp must run first: it creates three tagged users with an area and a
 * trade, plus a searcher, and opens the search screen. It also fills the `search` and `list`
 * fields that every helper reads. `city` and `industry` set the filters through the controls a
 * user taps. `find` types a keyword, presses search and reads the names once a new adapter is in
 * place. The tests check that filters narrow the results, that "all" labels add no filter, that
 * clearing brings back recommendations, and that a recycled row is redrawn for its own user.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Mivavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.relation.RelationTabTest;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.People;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.bean.IndustryBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Shared state, assigned by setUp and read by names, find, city and industry, so those helpers
     * fail with a null field if setUp has not run.
     */
    AppRun run;
    SearchActivity search;
    ListView list;

    /** Three users, two in 上海, two in IT software, named by the tag; then the searcher opens the search screen. */
    void setUp(String prefix, String tag) throws Exception {
        run = new AppRun();
        // Each entry is phone suffix, name suffix, area and trade. 甲 is the only one in both 上海
        // and software, so that combined filter leaves one user; 上海 alone leaves 甲 and 丙.
        String[][] people = {{"1", "甲", "上海", "IT/互联网/软件开发"}, {"2", "乙", "广州", "IT/互联网/软件开发"},
                {"3", "丙", "上海", "金融/银行"}};
        for (String[] u : people) {
            String rpid = run.newUser(prefix + u[0], "pw", tag + u[1]);
            // The Chinese values are URL-encoded as UTF-8 because they travel inside a query
            // string.
            run.call("msget/base/setinfo", "rpid=" + rpid + "&vcolname=area&vcolvalue=" + URLEncoder.encode(u[2], "UTF-8"));
            run.call("msget/base/setinfo", "rpid=" + rpid + "&vcolname=trade&vcolvalue=" + URLEncoder.encode(u[3], "UTF-8"));
        }
        // The searcher's name contains none of the tags the tests search for, so it never appears
        // among the results.
        run.newUser(prefix + "0", "pw", "查找者");
        run.launch();
        run.passGuide();
        assertTrue(run.login(prefix + "0", "pw"));
        run.main.findViewById(R.id.img_icon_search).performClick();
        search = AppRun.follow(run.main);
        AppRun.settle();
        list = (ListView) search.findViewById(R.id.list);
    }

    /** The names the list shows. */
    List<String> names() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((TextView) People.row(list, i).findViewById(R.id.txt_name)).getText().toString());
        }
        return out;
    }

    List<String> find(String keyword) {
        ((EditText) search.findViewById(R.id.input_search)).setText(keyword);
        // Keeps the adapter showing recommendations, so the wait below only ends once a fresh
        // result set has replaced it rather than on the stale rows.
        Object before = list.getAdapter();
        search.findViewById(R.id.btn_search).performClick();
        AppRun.await(() -> search.findViewById(R.id.res_search_result).isShown() && list.getAdapter() != before);
        return names();
    }

    /** Picks a city in CityListActivity, as the city button starts it, and hands its result back. */
    void city(String name) throws Exception {
        search.findViewById(R.id.btn_city).performClick();
        // The request intent is peeked before `follow` takes the started activity, because
        // receiveResult needs the same intent to match the pending request.
        Intent asked = shadowOf(search).peekNextStartedActivityForResult().intent;
        Activity cities = AppRun.follow(search);
        ViewGroup hot = (ViewGroup) cities.findViewById(R.id.grid_hot_cities);
        // Clicks every hot-city cell whose label equals the name. If none matches, the picker does
        // not finish and the assertion below fails.
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (name.equals(((TextView) hot.getChildAt(i).findViewById(R.id.txt_city)).getText().toString())) {
                hot.getChildAt(i).performClick();
            }
        }
        assertTrue(cities.isFinishing());
        // Hands the picker's result code and data to the search screen as the system would after
        // the picker finishes, since the two activities are not linked here.
        shadowOf(search).receiveResult(asked, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
    }

    /** Picks an industry in the popup (group, then child), or "全部" when group is null. */
    void industry(String group, String child) {
        search.findViewById(R.id.btn_industry).performClick();
        View popup = AppRun.popup().getContentView();
        if (group == null) {
            popup.findViewById(R.id.industry_selectall).performClick();
        } else {
            // The group is clicked first so the child list is filled for that group before a child
            // is looked up; children are compared directly with their adapter items.
            ListView groups = (ListView) popup.findViewById(R.id.industry_first_category_list);
            ListView children = (ListView) popup.findViewById(R.id.industry_second_category_list);
            for (int i = 0; i < groups.getCount(); i++) {
                if (group.equals(((IndustryBean) groups.getAdapter().getItem(i)).getGroup())) groups.performItemClick(null, i, i);
            }
            for (int i = 0; i < children.getCount(); i++) {
                if (child.equals(children.getAdapter().getItem(i))) children.performItemClick(null, i, i);
            }
        }
        // Gives the popup time to close and the filter label time to update before the caller
        // reads it.
        AppRun.idle(600);
    }

    @Test
    public void searchByNameCityAndIndustryOpensTheirPage() throws Exception {
        // Each test uses its own phone prefix and name tag, so its keyword matches only the users
        // it created.
        setUp("1392000010", "搜索");
        city("上海");
        industry("IT/互联网", "软件开发");
        assertEquals("上海", ((TextView) search.findViewById(R.id.txt_city)).getText().toString());
        assertEquals("IT/互联网/软件开发", ((TextView) search.findViewById(R.id.txt_industry)).getText().toString());
        // With 上海 and software both set, 乙 drops out on city and 丙 on trade, leaving only 搜索甲.
        List<String> found = find("搜索");
        assertEquals("[搜索甲]", found.toString());
        assertEquals("1", ((TextView) search.findViewById(R.id.txt_result_num)).getText().toString());
        People.row(list, 0).performClick();
        Activity page = AppRun.follow(search);
        assertTrue(page instanceof Ta2Activity);
        assertTrue(AppRun.await(() -> AppRun.texts(page.getWindow().getDecorView()).contains("搜索甲")));
    }

    @Test
    public void aReusedRowShowsItsOwnUser() throws Exception {
        setUp("1392000012", "复用");
        // Three more users whose names share the tag make the result list longer than the screen,
        // so the first row's view can stand in for a recycled one.
        for (int i = 4; i <= 6; i++) {
            run.newUser("1392000012" + i, "pw", "复用" + i);
        }
        // The star is verified, made a consultant, given a tag, a rating and an uploaded portrait,
        // so its row shows every optional element. The rater's name lacks the tag and stays out of
        // the results.
        String star = People.verified(run, "13920000127", "复用星"), rater = run.newUser("13920000128", "pw", "评者");
        run.consultant(star);
        run.call("msget/base/setinfo", "rpid=" + star + "&vcolname=tags&vcolvalue=1");
        People.accept(run, rater, star, 0);
        run.call("msget/message/postcomment", "rpid=" + rater + "&tarpid=" + star + "&content=x&rate=5");
        run.upload("msget/base/settxImg", "rpid=" + star);
        ((EditText) search.findViewById(R.id.input_search)).setText("复用");
        search.findViewById(R.id.btn_search).performClick();
        assertTrue(AppRun.await(() -> search.findViewById(R.id.res_search_result).isShown()));
        AppRun.settle();
        int last = list.getCount() - 1;
        // Confirms the last row is off screen, so drawing it into an existing child is exactly
        // what the list does when it recycles.
        assertTrue(list.getLastVisiblePosition() < last);
        View reused = list.getChildAt(0);
        // Binds the last position into the first row's view, the path the adapter takes when the
        // list reuses a scrolled-off row.
        list.getAdapter().getView(last, reused, list);
        assertEquals("复用星", ((TextView) reused.findViewById(R.id.txt_name)).getText().toString());
        for (int id : new int[]{R.id.icon_auth, R.id.layout_stars, R.id.tags}) {
            View v = reused.findViewById(id);
            // For the star and tag groups, the first child's visibility is what is checked rather
            // than the container's.
            assertEquals(View.VISIBLE, (v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v).getVisibility());
        }
        // Rebinds the same view back to position 0; settle lets pending work on it finish before
        // the frame and portrait are read.
        list.getAdapter().getView(0, reused, list);
        AppRun.settle();
        assertEquals(R.drawable.img_portrait_frame_consultant, RelationTabTest.drawn(reused, R.id.img_portrait_frame));
        assertTrue(RelationTabTest.portrait(reused).contains("img_portrait_my"));
    }

    @Test
    public void filtersLeftAtTheirLabelsOrSetToAllAreNotSent() throws Exception {
        setUp("1392000011", "寻找");
        // Before any search the list already holds recommendations; their names are kept to
        // compare after clearing.
        assertTrue(AppRun.await(() -> list.getCount() > 0));
        List<String> recommended = names();
        // Pressing search with an empty keyword and no filters must not show the result panel.
        search.findViewById(R.id.btn_search).performClick();
        AppRun.idle(500);
        assertTrue(!search.findViewById(R.id.res_search_result).isShown());
        city("上海");
        // Choosing 全部 clears the industry, so only the city applies and 上海 gives 甲 and 丙.
        industry(null, null);
        assertEquals("选择全部", ((TextView) search.findViewById(R.id.txt_industry)).getText().toString());
        assertEquals("[寻找甲, 寻找丙]", find("寻找").toString());
        // Picking 选择全部 as the city drops that filter too, so all three tagged users come back.
        city("选择全部");
        assertEquals("[寻找甲, 寻找乙, 寻找丙]", find("寻找").toString());
        search.findViewById(R.id.txt_result_clear).performClick();
        assertTrue(search.findViewById(R.id.txt_recommend).isShown());
        assertEquals(recommended, names());
    }
}
