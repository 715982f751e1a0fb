/*
 * Shows a two-pane industry picker. The left list holds top-level groups from the shared global
 * list, and tapping one fills the right list with that group's sub-industries. Tapping a
 * sub-industry records its name and saves both tapped positions to shared preferences, so the next
 * opening highlights the stored rows again. The finish override returns the chosen name to the
 * caller under the "industry" extra. Each adapter keeps its own highlighted position and repaints
 * through notifyDataSetChanged when it changes.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.bean.IndustryBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;
import cn.elnebex.lebronjiang.mivavex.utils.SharePrefUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

import java.util.List;

public class IndustryListActivity extends Activity {

    RelativeLayout topPanel;

    View view;

    ExpandableListView listView;

    List<IndustryBean> list_data;

    String selected_industry;

    /**
     * Positions read back from preferences in initData; they choose which rows start highlighted.
     */
    int lastFirstCategoryPos = -1;
    int lastSecondCategoryPos = -1;
    /**
     * Positions tapped in this session, written by applyPosToLocal; they stay -1 until the
     * matching list is tapped.
     */
    int firstCategoryPos = -1;
    int secondCategoryPos = -1;

    private String[] secondIndustryCategoryArray = null; // 当前选中一级行业下的二级行业

    private ListView industry_first_category_list;
    private ListView industry_second_category_list;

    private FirstIndustryAdapter firstIndustryAdapter;

    private SecondIndustryAdapter secondIndustryAdapter;

    private int areaPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_list);
        initTop();
        initViews();
        initData();
    }

    /**
     * Builds the title bar from inflated pieces. Its close area calls finish(), which goes through
     * the override below, so a sub-industry picked before closing is still returned.
     */
    private void initTop() {
        topPanel = (RelativeLayout) findViewById(R.id.top_panel);

        LayoutInflater inflater = getLayoutInflater();
        LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_close, null);
        LinearLayout mediumView = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_left)).addView(leftView);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_medium)).addView(mediumView);

        findViewById(R.id.top_panel_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IndustryListActivity.this.finish();
            }
        });
    }

    private void initViews() {
        // Looks up the two lists through the window's decor view, which holds the layout set in
        // onCreate.
        view = getWindow().getDecorView();
        industry_first_category_list = (ListView) view.findViewById(R.id.industry_first_category_list);
        industry_second_category_list = (ListView) view.findViewById(R.id.industry_second_category_list);
    }

    private void initData() {
        // Only the reference is stored, so the adapters read the global list itself.
        list_data = GlobalParams.industries;
        // The preference helper is given this context before the reads, as applyPosToLocal also
        // does before its writes.
        SharePrefUtils.setSharedPref(this);
        lastFirstCategoryPos = SharePrefUtils.getIndustryFirstCategory(this);
        lastSecondCategoryPos = SharePrefUtils.getIndustrySecondCategory(this);
        // Rows match the highlight only when their index equals the stored value, so a value like
        // -1 highlights nothing.
        firstIndustryAdapter = new FirstIndustryAdapter(this, list_data, lastFirstCategoryPos);
        industry_first_category_list.setAdapter(firstIndustryAdapter);
        industry_first_category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On a group tap, the right pane gets a new adapter for that group's children. It
                // highlights lastSecondCategoryPos, the position stored from a past session. For
                // example, a stored 2 marks the third row of whichever group is tapped, until a
                // sub-industry is tapped.
                secondIndustryCategoryArray = list_data.get(position).getChildren();
                firstIndustryAdapter.setItemClickPosition(position);
                firstCategoryPos = position;
                secondIndustryAdapter = new SecondIndustryAdapter(IndustryListActivity.this, secondIndustryCategoryArray, lastSecondCategoryPos);
                // The second list only gets an adapter here, so its item clicks can only happen
                // after a group tap has set secondIndustryCategoryArray and firstCategoryPos.
                industry_second_category_list.setAdapter(secondIndustryAdapter);
            }
        });
        industry_second_category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A sub-industry tap does not close the screen. It highlights the row, keeps the
                // name for finish(), and saves both positions at once.
                secondCategoryPos = position;
                secondIndustryAdapter.setItemClickPosition(position);
                selected_industry = secondIndustryCategoryArray[position];
                applyPosToLocal();
            }
        });
    }

    /**
     * The helper gets the context again, then both setters run before commit so the two positions
     * are saved together.
     */
    private void applyPosToLocal() {
        SharePrefUtils.setSharedPref(this);
        SharePrefUtils.setIndustryFirstCategory(firstCategoryPos);
        SharePrefUtils.setIndustrySecondCategory(secondCategoryPos);
        SharePrefUtils.commit();
    }

    @Override
    public void finish() {
        if (selected_industry != null) {
            Intent intent = new Intent();
            intent.putExtra("industry", selected_industry);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Builds an expandable single-list view of the same data. Group rows show each bean's group
     * title and child rows show the strings from its children array.
     */
    private BaseExpandableListAdapter getIndustryListAdapter() {
        return new BaseExpandableListAdapter() {
            @Override
            public Object getChild(int groupPosition, int childPosition) {
                // Child lookup and child count both read the same children array, so every
                // childPosition the view asks for is within its length.
                return list_data.get(groupPosition).getChildren()[childPosition];
            }

            @Override
            public long getChildId(int groupPosition, int childPosition) {
                // Ids are plain positions, which is why hasStableIds reports false.
                return childPosition;
            }

            @Override
            public int getChildrenCount(int groupPosition) {
                return list_data.get(groupPosition).getChildren().length;
            }

            @Override
            public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parent) {

                final String title = (String) getChild(groupPosition, childPosition);
                // The click listener is attached only when a row view is first inflated, and it
                // captures the title that row had at that moment.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.industry_list_child, null);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Picking a child here both records the name and closes the screen, so
                            // finish() returns it right away.
                            selected_industry = title;
                            IndustryListActivity.this.finish();
                        }
                    });
                }

                WidgetUtils.setText(convertView, R.id.txt_title, title);

                return convertView;
            }

            @Override
            public Object getGroup(int groupPosition) {
                return list_data.get(groupPosition).getGroup();
            }

            @Override
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            @Override
            public int getGroupCount() {
                return list_data.size();
            }

            @Override
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

                // A fresh group view is inflated on every call. convertView is ignored, so no
                // recycled state carries over.
                View view = getLayoutInflater().inflate(R.layout.industry_list_group, null);
                ImageView imgIndicator = (ImageView) view.findViewById(R.id.indicator);

                // Only the expanded state sets the indicator image; collapsed groups keep the
                // image given by the layout.
                if (isExpanded) {
                    imgIndicator.setImageResource(R.drawable.icon_unfold);
                }

                String title = (String) getGroup(groupPosition);
                WidgetUtils.setText(view, R.id.txt_title, title);

                return view;
            }

            @Override
            public boolean hasStableIds() {
                return false;
            }

            @Override
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }
        };
    }

    /**
     * Adapter for the right pane over one group's sub-industry names. Its highlighted row is the
     * one whose index equals itemClickPosition.
     */
    class SecondIndustryAdapter extends BaseAdapter {

        private String[] secondIndustryList = null;

        private Context mContext;

        /**
         * Defaults to 0, so the two-argument constructor highlights the first row.
         */
        private int itemClickPosition = 0;

        public SecondIndustryAdapter(Context context, String[] secondIndustryList) {
            this.secondIndustryList = secondIndustryList;
            this.mContext = context;
        }

        public SecondIndustryAdapter(Context mContext, String[] secondIndustryList, int itemClickPosition) {
            this.mContext = mContext;
            this.secondIndustryList = secondIndustryList;
            this.itemClickPosition = itemClickPosition;
            Log.d("devtrace", " itemClickPosition " + itemClickPosition);
        }

        @Override
        public int getCount() {
            // Returns 0 for a null or empty array, so the list is empty before any group is
            // chosen.
            return secondIndustryList != null && secondIndustryList.length > 0 ? secondIndustryList.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return secondIndustryList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled through a holder kept in the view's tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_personcenter_industry_second_item, null);
                holder.dialog_personcenter_area_title = (TextView) convertView.findViewById(R.id.dialog_personcenter_area_title);
                holder.dialog_personcenter_area_cb = (ImageView) convertView.findViewById(R.id.dialog_personcenter_area_cb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.dialog_personcenter_area_cb.setVisibility(View.VISIBLE);
            String secondIndustryName = secondIndustryList[position];
            // Each bind sets both the background and the icon in both branches, so a recycled row
            // never keeps an old highlight.
            if (position == itemClickPosition) {
                holder.dialog_personcenter_area_title.setBackgroundResource(R.color.industry_select_color);
                holder.dialog_personcenter_area_cb.setImageResource(R.drawable.icon_selected);
            } else {
                holder.dialog_personcenter_area_title.setBackgroundResource(R.color.industry_unselect_color);
                holder.dialog_personcenter_area_cb.setImageResource(R.drawable.icon_select);
            }
            holder.dialog_personcenter_area_title.setText(secondIndustryName);
            return convertView;
        }

        /**
         * Moves the highlight and redraws every visible row through notifyDataSetChanged.
         */
        public void setItemClickPosition(int position) {
            itemClickPosition = position;
            notifyDataSetChanged();
        }

    }

    /**
     * Adapter for the left pane over the top-level beans. It reuses the sub-industry row layout
     * but fills only the title view.
     */
    class FirstIndustryAdapter extends BaseAdapter {

        private List<IndustryBean> firstIndustryList = null;

        private Context mContext;

        private int itemClickPosition = 0;

        public FirstIndustryAdapter(Context context, List<IndustryBean> firstIndustryList) {
            this.firstIndustryList = firstIndustryList;
            this.mContext = context;
        }

        public FirstIndustryAdapter(Context mContext, List<IndustryBean> firstIndustryList, int itemClickPosition) {
            this.mContext = mContext;
            this.firstIndustryList = firstIndustryList;
            this.itemClickPosition = itemClickPosition; // 上一次点击

        }

        @Override
        public int getCount() {
            // Returns 0 whenever ListUtils.isEmpty reports the list as empty; otherwise it returns
            // the list's size.
            return ListUtils.isEmpty(firstIndustryList) ? 0 : firstIndustryList.size();
        }

        @Override
        public Object getItem(int position) {
            return firstIndustryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_personcenter_industry_second_item, null);
                holder.dialog_personcenter_area_title = (TextView) convertView.findViewById(R.id.dialog_personcenter_area_title);
                convertView.setTag(holder);
            } else {
                // Holders made by this adapter never set the check-mark image, so that field stays
                // null here.
                holder = (ViewHolder) convertView.getTag();
            }
            IndustryBean industryBean = firstIndustryList.get(position);
            // The highlighted row gets light-blue text. Other rows get the list-select background
            // and highlight-blue text.
            if (position == itemClickPosition) {
                holder.dialog_personcenter_area_title.setVisibility(View.VISIBLE);
                holder.dialog_personcenter_area_title.setTextColor(getResources().getColor(R.color.industry_blue_light));
            } else {
                holder.dialog_personcenter_area_title.setBackgroundResource(R.color.color_list_select);
                holder.dialog_personcenter_area_title.setTextColor(getResources().getColor(R.color.industry_blue_highlight));
            }
            holder.dialog_personcenter_area_title.setText(industryBean.getGroup());
            return convertView;
        }

        /**
         * Called from the group click listener so the tapped group is drawn as highlighted at
         * once.
         */
        public void setItemClickPosition(int position) {
            itemClickPosition = position;
            notifyDataSetChanged();
        }

    }

    /**
     * Shared by both adapters. Only SecondIndustryAdapter fills the check-mark image; both fill
     * the title.
     */
    class ViewHolder {
        ImageView dialog_personcenter_area_cb;

        TextView dialog_personcenter_area_title;
    }

}
