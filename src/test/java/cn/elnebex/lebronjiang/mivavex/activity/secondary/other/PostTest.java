/*
 * Drives the posting screens on the main screen. fromPostMenu opens the post popup, presses a
 * button and returns the activity it started. pick imitates a gallery choice by running
 * GalleryAndCameraActivity and passing its result back to PostDynamicActivity. postDynamic
 * combines these with text and an optional private setting. The tests cover a dynamic posted with
 * a picture appearing in the feed, EXIF-turned photos and the add tile, a posted need listed with
 * its location, and a private dynamic hidden from other viewers.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Mivavex.R;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import cn.elnebex.lebronjiang.mivavex.AppRun;
import cn.elnebex.lebronjiang.mivavex.activity.home.HomeTest;
import cn.elnebex.lebronjiang.mivavex.activity.msg.MessagePostedNeedsActivity;
import cn.elnebex.lebronjiang.mivavex.hailong.imagebrowser.ImageBrowserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * T is inferred from the caller's assignment, so a different started activity throws a
     * ClassCastException there.
     */
    static <T extends Activity> T fromPostMenu(AppRun run, int button) throws Exception {
        run.main.findViewById(R.id.img_icon_post).performClick();
        AppRun.popup().getContentView().findViewById(button).performClick();
        return AppRun.follow(run.main);
    }

    /** Picks the file through the grid's add tile and the gallery. */
    static void pick(PostDynamicActivity post, File file) {
        GridView grid = (GridView) post.findViewById(R.id.grid_pictures);
        // The last grid cell is the add tile; it is built fresh and its gallery icon clicked,
        // which starts GalleryAndCameraActivity.
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.gallery_icon).performClick();
        Intent gi = shadowOf(post).getNextStartedActivity();
        GalleryAndCameraActivity gallery = Robolectric.buildActivity(GalleryAndCameraActivity.class, gi).setup().get();
        gallery.findViewById(R.id.txt_gallery).performClick();
        // The gallery's own picker intent is answered with the file Uri, after which the gallery
        // must finish. Its result code and intent are then handed to the post screen under the
        // original intent gi, so the post screen sees the reply to its own request.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(gallery.isFinishing());
        shadowOf(post).receiveResult(gi, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** Posts a dynamic through the screen, with one picture picked from the gallery when picture is set. */
    static void postDynamic(AppRun run, String text, boolean picture, boolean privately) throws Exception {
        PostDynamicActivity post = fromPostMenu(run, R.id.btn_post_dynamic);
        ((EditText) post.findViewById(R.id.input_dynamic)).setText(text);
        if (picture) {
            File png = File.createTempFile("pick", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            pick(post, png);
            // A count of 2 is the picked picture plus the add tile.
            assertEquals(2, ((GridView) post.findViewById(R.id.grid_pictures)).getAdapter().getCount());
        }
        if (privately) {
            // Picks the private option in the popup and confirms it; the visibility label must
            // then end with "私密".
            post.findViewById(R.id.who_can_see).performClick();
            View who = AppRun.popup().getContentView();
            who.findViewById(R.id.private_view).performClick();
            who.findViewById(R.id.top_panel_right).performClick();
            assertTrue(((TextView) post.findViewById(R.id.txt_who_can_see)).getText().toString().endsWith("私密"));
        }
        post.findViewById(R.id.top_panel_right).performClick();
        // The post screen finishing is taken as the sign that the dynamic was sent.
        assertTrue(AppRun.await(post::isFinishing));
    }

    @Test
    public void postedDynamicWithPictureShowsInTheFeed() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13910004001", "pw1234", "发布者");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13910004001", "pw1234"));
        // The feed list is taken before posting, and the test then waits for the new dynamic to
        // appear as its first row.
        ListView lv = HomeTest.openDynamics(run);
        postDynamic(run, "带图的动态", true, false);
        assertTrue(AppRun.await(() -> HomeTest.rows(lv) > 0 && "带图的动态".equals(HomeTest.text(HomeTest.row(lv, 0), R.id.txt_content))));
        GridView pics = (GridView) HomeTest.row(lv, 0).findViewById(R.id.illustrations);
        assertEquals(1, pics.getAdapter().getCount());
        pics.getAdapter().getView(0, null, pics).findViewById(R.id.illustration_icon).performClick();
        Intent browse = shadowOf(run.main).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), browse.getComponent().getClassName());
        // The browser's URL must contain "/upload/", so it points at the copy stored by the server
        // rather than the local temp file.
        assertTrue(browse.getStringArrayListExtra("imageUrl").get(0).contains("/upload/"));
    }

    @Test
    public void pickedPicturesShowUprightAndStayShownAfterADelete() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13910004005", "pw1234", "拍照者");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13910004005", "pw1234"));
        PostDynamicActivity post = fromPostMenu(run, R.id.btn_post_dynamic);
        // a photo taken upside down: 8x4 pixels tagged to be turned 180 degrees
        File jpg = File.createTempFile("turned", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A 180-degree turn keeps the sides, so the shown bitmap must stay 8x4. A 90-degree
            // reading would give 4x8.
            Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(jpg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_180);
        exif.saveAttributes();
        // Nine picks of the same file fill the grid: indices 0 to 8 are pictures and index 9 is
        // the add tile.
        for (int i = 0; i < 9; i++) pick(post, jpg);
        GridView grid = (GridView) post.findViewById(R.id.grid_pictures);
        ListAdapter a = grid.getAdapter();
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.getView(0, null, grid).findViewById(R.id.gallery_icon)).getDrawable()).getBitmap();
        assertEquals(8, shown.getWidth());
        assertEquals(4, shown.getHeight());
        // nine pictures hide the add tile; after a delete, that tile recycled for a picture shows it
        View tile = a.getView(9, null, grid);
        // With nine pictures the add tile's gallery icon is hidden.
        assertEquals(View.GONE, tile.findViewById(R.id.gallery_icon).getVisibility());
        a.getView(0, null, grid).findViewById(R.id.delete_icon).performClick();
        // After the delete there are eight pictures at 0 to 7. Rebinding index 7 into the hidden
        // tile's view must make its icon visible again.
        assertEquals(View.VISIBLE, a.getView(7, tile, grid).findViewById(R.id.gallery_icon).getVisibility());
    }

    @Test
    public void postedNeedShowsInMyPostedNeeds() throws Exception {
        AppRun run = new AppRun();
        run.newUser("13910004002", "pw1234", "需求者");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13910004002", "pw1234"));
        PostNeedActivity need = fromPostMenu(run, R.id.btn_post_need);
        ((EditText) need.findViewById(R.id.input_need_title)).setText("找设计师");
        ((EditText) need.findViewById(R.id.input_need_content)).setText("做一套名片");
        need.findViewById(R.id.txt_need_category).performClick();
        ListView second = (ListView) AppRun.popup().getContentView().findViewById(R.id.industry_second_category_list);
        // Chooses the first second-level category, then idles so the popup's choice is applied
        // before the location is set.
        second.performItemClick(second.getAdapter().getView(0, null, second), 0, 0);
        AppRun.idle(100);
        need.findViewById(R.id.txt_need_location).performClick();
        Intent ci = shadowOf(need).getNextStartedActivity();
        CityListActivity city = Robolectric.buildActivity(CityListActivity.class, ci).setup().get();
        ((ViewGroup) city.findViewById(R.id.grid_hot_cities)).getChildAt(0).performClick();
        // The first hot city's result is forwarded to the need screen, and the location text it
        // shows is kept to check the posted needs list.
        shadowOf(need).receiveResult(ci, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        String where = ((TextView) need.findViewById(R.id.txt_need_location)).getText().toString();
        need.findViewById(R.id.top_panel_right).performClick();
        assertTrue(AppRun.await(need::isFinishing));
        // The posted needs page must list both the title and that location.
        MessagePostedNeedsActivity posted = fromPostMenu(run, R.id.btn_posted_needs);
        assertTrue(AppRun.await(() -> AppRun.texts(posted.getWindow().getDecorView()).contains("找设计师")));
        assertTrue(AppRun.texts(posted.getWindow().getDecorView()).contains(where));
    }

    @Test
    public void aPrivateDynamicIsSeenOnlyByItsAuthor() throws Exception {
        AppRun run = new AppRun();
        String[] av = HomeTest.related(run, "13910004003", "13910004004");
        run.launch();
        run.passGuide();
        assertTrue(run.login("13910004003", "pw1234"));
        // av[0] is the one logged in, so the private dynamic is the first entry in av[0]'s own
        // list.
        postDynamic(run, "只给自己看", false, true);
        assertEquals("只给自己看", run.call("msget/user/dynamiclist", "rpid=" + av[0]).getJSONArray("dynamiclist").getJSONObject(0).getString("content"));
        // The related user av[1] and an empty rpid are both checked. Each feed must be empty or
        // start with something other than the private dynamic.
        for (String viewer : new String[]{av[1], ""}) {
            JSONArray feed = run.call("msget/user/dynamiclist", "rpid=" + viewer).getJSONArray("dynamiclist");
            assertTrue(feed.isEmpty() || !"只给自己看".equals(feed.getJSONObject(0).getString("content")));
        }
    }
}
