/*
 * Runs the same username search over GlobalParams.relations and GlobalParams.follows, but shows
 * the results in a single ListView with two section headings. initData builds list_data as one
 * mixed list: a heading string, the matched relations, a second heading string, then the matched
 * follows. The adapter's getView tells headings from beans by position and by class, and hands
 * bean rows to DetailRelationItem or DetailFollowItem. When neither list has a match, only
 * noResTag is made visible and no adapter is set.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.relation.DetailFollowItem;
import cn.elnebex.lebronjiang.mivavex.activity.relation.DetailRelationItem;
import cn.elnebex.lebronjiang.mivavex.bean.RelationFollowBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.DensityUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索的结果
 */
public class SearchPopupWindow2 extends PopupWindow {

    Activity activity;
    String query;

    /*
     * content
     */
    View view;
    RelativeLayout topPanel;

    ListView listView;
    LinearLayout noResTag;

    List<RelationListBean> list_relation;
    List<RelationFollowBean> list_follow;
    /**
     * Holds String headings and beans together. It is created only when at least one user matched,
     * so getListAdapter must not be used before that.
     */
    List<Object> list_data;

    public SearchPopupWindow2(Activity activity, String query) {
        super(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.activity = activity;
        this.query = query;
        view = activity.getLayoutInflater().inflate(R.layout.popup_search2, null);
        initTop();
        initViews();
        initData();
        super.setContentView(view);
        super.setFocusable(true);
        super.setAnimationStyle(R.style.PopupAnimBack);
    }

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
        listView = (ListView) view.findViewById(R.id.list);
        noResTag = (LinearLayout) view.findViewById(R.id.no_res_tag);
    }

    private void initData() {
        list_relation = new ArrayList<RelationListBean>();
        list_follow = new ArrayList<RelationFollowBean>();
        for (RelationListBean bean : GlobalParams.relations) {
            // Case-sensitive substring match; an empty query keeps every user.
            if (bean.getUsername().contains(query)) {
                list_relation.add(bean);
            }
        }
        for (RelationFollowBean bean : GlobalParams.follows) {
            if (bean.getUsername().contains(query)) {
                list_follow.add(bean);
            }
        }

        // When either list has a match, both headings are added, so an empty section still shows
        // its heading.
        if (list_relation.size() + list_follow.size() == 0) {
            noResTag.setVisibility(View.VISIBLE);
        } else {
            list_data = new ArrayList<Object>();
            list_data.add("已添加的关系");
            list_data.addAll(list_relation);
            list_data.add("已添加的关注");
            list_data.addAll(list_follow);

            // For example, 2 relations and 1 follow give list_data [heading, r1, r2, heading, f1],
            // which is 5 rows.
            listView.setAdapter(getListAdapter());
        }
    }

    private BaseAdapter getListAdapter() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                // Counts headings and bean rows together.
                return list_data.size();
            }

            @Override
            public Object getItem(int position) {
                return list_data.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Object object = getItem(position);
                View result = null;
                // 两个分组标题：第一个在最前，第二个紧跟在关系列表之后
                if (position == 0 || position == list_relation.size() + 1) {
                    TextView tview = new TextView(activity);
                    result = tview;
                    // 20 dp of left padding, converted to pixels for the screen density by
                    // DensityUtils.
                    tview.setPadding(DensityUtils.dp2px(activity, 20), 0, 0, 0);
                    tview.setText((String) object);
                } else if (object.getClass() == RelationListBean.class) {
                    result = new DetailRelationItem(activity, (RelationListBean) object, position, convertView, parent).getRelationItem();
                } else if (object.getClass() == RelationFollowBean.class) {
                    result = new DetailFollowItem(activity, (RelationFollowBean) object, position, convertView, parent).getFollowItem();
                }
                return result;
            }
        };
    }
}
