/*
 * Shows a full-screen popup of the logged-in user's contacts whose usernames contain the query, in
 * two lists: relations from GlobalParams.relations and follows from GlobalParams.follows. The
 * constructor runs initTop, initViews and initData in that order. The order matters because
 * initData filters both global lists and toggles the section tags through views that initViews
 * looks up. Each list is bound with a CommonAdapter whose convert fills one row, loads the
 * portrait asynchronously and, on tap, opens Ta2Activity with the user's rpid. The back area in
 * the top bar dismisses the window.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.RelationFollowBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索的结果
 */
public class SearchPopupWindow extends PopupWindow {

    Activity activity;
    /**
     * Matched with String.contains, so matching is case-sensitive and an empty query matches every
     * user.
     */
    String query;

    /*
     * content
     */
    View view;
    RelativeLayout topPanel;

    ListView listRelation;
    ListView listFollow;
    RelativeLayout relationTag;
    RelativeLayout followTag;
    LinearLayout noResTag;

    List<RelationListBean> list_relation;
    List<RelationFollowBean> list_follow;

    public SearchPopupWindow(Activity activity, String query) {
        // FILL_PARENT on both axes makes the popup cover the screen. The PopupAnimBack style set
        // later controls its enter and exit animation.
        super(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.activity = activity;
        this.query = query;
        view = activity.getLayoutInflater().inflate(R.layout.popup_search, null);
        initTop();
        initViews();
        initData();
        super.setContentView(view);
        super.setFocusable(true);
        super.setAnimationStyle(R.style.PopupAnimBack);
    }

    /**
     * Fills the shared top bar. It inflates the back-button and title layouts into the left and
     * middle slots, wires the left slot to dismiss, and sets the title text.
     */
    private void initTop() {
        topPanel = (RelativeLayout) view.findViewById(R.id.top_panel);
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
        LinearLayout mediumView = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_left)).addView(leftView);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_medium)).addView(mediumView);
        view.findViewById(R.id.top_panel_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        WidgetUtils.setText(view, R.id.txt_title, "搜索结果");
    }

    private void initViews() {
        listRelation = (ListView) view.findViewById(R.id.list_relation);
        listFollow = (ListView) view.findViewById(R.id.list_follow);
        relationTag = (RelativeLayout) view.findViewById(R.id.relation_tag);
        followTag = (RelativeLayout) view.findViewById(R.id.follow_tag);
        noResTag = (LinearLayout) view.findViewById(R.id.no_res_tag);
    }

    private void initData() {
        list_relation = new ArrayList<RelationListBean>();
        list_follow = new ArrayList<RelationFollowBean>();
        // Keeps users whose username contains the query as a substring. For example, query "li"
        // keeps "lili" and "Oliver" but not "Li".
        for (RelationListBean bean : GlobalParams.relations) {
            if (bean.getUsername().contains(query)) {
                list_relation.add(bean);
            }
        }
        for (RelationFollowBean bean : GlobalParams.follows) {
            if (bean.getUsername().contains(query)) {
                list_follow.add(bean);
            }
        }

        // A section tag is only ever shown here, never hidden. noResTag is hidden as soon as
        // either list has a match. With no match in either list, all these views keep the
        // visibility set in the layout.
        if (list_relation.size() > 0) {
            relationTag.setVisibility(View.VISIBLE);
            noResTag.setVisibility(View.GONE);
        }
        if (list_follow.size() > 0) {
            followTag.setVisibility(View.VISIBLE);
            noResTag.setVisibility(View.GONE);
        }

        // Both adapters are set even when their list is empty, which leaves that ListView with no
        // rows.
        listRelation.setAdapter(getRelationListAdapter());
        listFollow.setAdapter(getFollowListAdapter());
    }

    /**
     * Adapter over list_relation. convert runs for each visible row and may receive a recycled row
     * that last showed another user.
     */
    private CommonAdapter<RelationListBean> getRelationListAdapter() {
        return new CommonAdapter<RelationListBean>(activity, list_relation, R.layout.relation_detail_list_item) {

            @Override
            public void convert(final ViewHolder helper, RelationListBean item) {
                // Tags the row with the bean it now shows. The download callback compares against
                // this tag, so a late image is not drawn into a row that has since been reused.
                helper.getConvertView().setTag(R.id.img_portrait, item);
                // The downloaded portrait is merged with the img_portrait_shape drawable through
                // ImageUtils.IntegrateTwoImages before it is set on the row's image view.
                ImageDownloaderNew.downloadImage(item.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
                    @Override
                    public void onImageLoader(Bitmap bitmap) {
                        if (helper.getConvertView().getTag(R.id.img_portrait) != item) return; // the row now shows another user
                        ((ImageView) helper.getView(R.id.img_portrait)).setImageBitmap(ImageUtils.IntegrateTwoImages
                                (BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_portrait_shape), bitmap));
                    }
                });
                helper.setText(R.id.txt_name, item.getUsername());
                // Non-consultants get the normal frame and consultants the consultant frame, so a
                // recycled row does not keep the frame of the user it showed before.
                if (!item.isConsultant()) {
                    helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
                } else {
                    helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_consultant);
                }
                // Wraps the job in angle brackets, so "engineer" shows as "<engineer>".
                helper.setText(R.id.txt_job, "<" + item.getJob() + ">");
                helper.setText(R.id.txt_city, item.getCity());
                helper.setText(R.id.txt_industry, item.getIndustry());
                // The %d format requires getRpvalue to return an integral type.
                helper.setText(R.id.txt_rp_value, String.format("%d", item.getRpvalue()));
                helper.setText(R.id.txt_role, item.getRole());
                // 事件监听
                Bundle bundle = new Bundle();
                // The Bundle carries the rpid under "rpid", and SecondaryListeners builds the
                // click listener that opens Ta2Activity with it. The listener is replaced on every
                // convert, so a recycled row opens the user it currently shows.
                bundle.putString("rpid", item.getRpid());
                helper.getConvertView().setOnClickListener(SecondaryListeners
                        .getSecondaryListener(activity, Ta2Activity.class, bundle));
            }
        };
    }

    /**
     * Binds rows the same way as the relation adapter, using the follow item layout but setting no
     * role text.
     */
    private CommonAdapter<RelationFollowBean> getFollowListAdapter() {
        return new CommonAdapter<RelationFollowBean>(activity, list_follow, R.layout.relation_detail_follow_item) {

            @Override
            public void convert(final ViewHolder helper, RelationFollowBean item) {
                // Same reuse guard as in the relation adapter: the callback below draws only if
                // the row still shows this bean.
                helper.getConvertView().setTag(R.id.img_portrait, item);
                ImageDownloaderNew.downloadImage(item.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
                    @Override
                    public void onImageLoader(Bitmap bitmap) {
                        if (helper.getConvertView().getTag(R.id.img_portrait) != item) return; // the row now shows another user
                        ((ImageView) helper.getView(R.id.img_portrait)).setImageBitmap(ImageUtils.IntegrateTwoImages
                                (BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_portrait_shape), bitmap));
                    }
                });
                helper.setText(R.id.txt_name, item.getUsername());
                // As in the relation adapter, both branches set a frame, so a recycled row never
                // keeps the previous user's frame.
                if (!item.isConsultant()) {
                    helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
                } else {
                    helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_consultant);
                }
                helper.setText(R.id.txt_job, "<" + item.getJob() + ">");
                helper.setText(R.id.txt_city, item.getCity());
                helper.setText(R.id.txt_industry, item.getIndustry());
                helper.setText(R.id.txt_rp_value, String.format("%d", item.getRpvalue()));
                // 事件监听
                Bundle bundle = new Bundle();
                bundle.putString("rpid", item.getRpid());
                helper.getConvertView().setOnClickListener(SecondaryListeners
                        .getSecondaryListener(activity, Ta2Activity.class, bundle));
            }
        };
    }
}
