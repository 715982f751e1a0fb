/*
 * Searches the loaded relations and follows for names containing the query passed in the intent,
 * and shows the matches as one list. Relation matches come first and follow matches second, and
 * each section is led by a title string. The adapter finds the title rows from their positions and
 * picks the row builder from each item's exact class. When neither list matches, only the
 * no-result tag is shown and no adapter is set.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.bean.RelationFollowBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

import java.util.ArrayList;
import java.util.List;

public class RelationSearchActivity extends Activity {

    RelativeLayout topPanel;

    ListView listView;
    LinearLayout noResTag;

    String query;

    List<RelationListBean> list_relation;
    List<RelationFollowBean> list_follow;
    List<Object> list_data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_search2);

        initTop();
        initViews();
        initData();
    }

    private void initTop() {
        topPanel = (RelativeLayout) findViewById(R.id.top_panel);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout left = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
        LinearLayout medium = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);

        ((LinearLayout) topPanel.findViewById(R.id.top_panel_left)).addView(left);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_medium)).addView(medium);

        // The back listener goes on the left container itself, not on the inflated back layout
        // inside it.
        findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.list);
        noResTag = (LinearLayout) findViewById(R.id.no_res_tag);
    }

    private void initData() {
        WidgetUtils.setText(getWindow().getDecorView(), R.id.txt_title, "搜索结果");

        // The query must not be null, because it is passed to contains for every bean.
        query = getIntent().getStringExtra("query");
        list_relation = new ArrayList<>();
        list_follow = new ArrayList<>();
        // Matching is a case-sensitive substring test on the username, and both
        // GlobalParams.relations and GlobalParams.follows must already be loaded.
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

        if (list_relation.size() + list_follow.size() == 0) {
            noResTag.setVisibility(View.VISIBLE);
        } else {
            noResTag.setVisibility(View.GONE);

            // Two relation matches and one follow match give [title, relation, relation, title,
            // follow], five rows in all.
            list_data = new ArrayList<>();
            if (list_relation.size() > 0) {
                list_data.add("已添加的关系");
                list_data.addAll(list_relation);
            }
            if (list_follow.size() > 0) {
                list_data.add("已添加的关注");
                list_data.addAll(list_follow);
            }
            listView.setAdapter(getListAdapter());
        }

    }

    private BaseAdapter getListAdapter() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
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
                View view = null;

                Object object = getItem(position);

                // Title rows are position 0 and, when relations matched, the position just after
                // them. In the example above that is position 3; with only follow matches, the one
                // title is at 0.
                if (position == 0 || (list_relation.size()>0 && position == list_relation.size()+1)) {
                    view = getLayoutInflater().inflate(R.layout.relation_search_title, null);
                    WidgetUtils.setText(view, R.id.txt_title, (String) object);
                } else {
                    // Exact class comparison, so a subclass of either bean type would match
                    // neither branch.
                    if (object.getClass() == RelationListBean.class) {
                        view = new DetailRelationItem(RelationSearchActivity.this, (RelationListBean) object, position, convertView, parent).getRelationItem();
                    } else if (object.getClass() == RelationFollowBean.class) {
                        view = new DetailFollowItem(RelationSearchActivity.this, (RelationFollowBean) object, position, convertView, parent).getFollowItem();
                    }
                }
                return view;
            }
        };
    }
}
