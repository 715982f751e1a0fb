/*
 * Full-screen popup that lists each relation in GlobalParams.relations with a radio button and
 * lets the user toggle any number of them in a private copy of the caller's selection. The
 * constructor inflates the layout, fills a cancel, title and confirm top bar, then attaches an
 * adapter that reads the global list on every call. Cancel only dismisses. Confirm calls the
 * subclass's onOK before dismissing, so onOK can read getSelected.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.elnebex.lebronjiang.mivavex.activity.relation.DetailRelationItem;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;

import com.Mivavex.R;

import java.util.ArrayList;

public abstract class SelectRelationsPopupWindow extends PopupWindow {
    View view;
    RelativeLayout topPanel;
    ListView listView;
    Activity activity;

    /**
     * Checked rows are found with contains and toggled with add and remove, so RelationListBean
     * equality decides which rows show as checked.
     */
    ArrayList<RelationListBean> selected;

    public abstract void onOK();

    public SelectRelationsPopupWindow(Activity activity, ArrayList<RelationListBean> selected) {
        super(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.activity = activity;
        // Copying means toggles during a cancelled popup leave the caller's list as it was; a null
        // argument throws at addAll.
        this.selected = new ArrayList<>();
        this.selected.addAll(selected);
        view = activity.getLayoutInflater().inflate(R.layout.popup_select_relations, null);
        // initTop and initViews look up views in the inflated tree, so inflation must come first;
        // initData needs the listView that initViews sets.
        initTop();
        initViews();
        initData();

        super.setContentView(view);
        super.setFocusable(true);
        super.setAnimationStyle(R.style.PopupAnim);
    }

    private void initTop() {
        topPanel = (RelativeLayout) view.findViewById(R.id.top_panel);
        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout left = (LinearLayout) inflater.inflate(R.layout.top_left_cancel, null);
        LinearLayout medium = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
        LinearLayout right = (LinearLayout) inflater.inflate(R.layout.top_right_btn, null);
        LinearLayout topLeft = (LinearLayout) topPanel.findViewById(R.id.top_panel_left);
        topLeft.addView(left);
        LinearLayout topMedium = (LinearLayout) topPanel.findViewById(R.id.top_panel_medium);
        topMedium.addView(medium);
        LinearLayout topRight = (LinearLayout) topPanel.findViewById(R.id.top_panel_right);
        topRight.addView(right);

        // The listener sits on the slot container that received the cancel layout, not on the
        // inflated child itself.
        view.findViewById(R.id.top_panel_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.top_panel_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onOK runs before dismiss, so the subclass reads selected while the popup still
                // holds the final choice.
                onOK();
                dismiss();
            }
        });
    }

    private void initViews() {
        listView = (ListView) view.findViewById(R.id.list);
    }

    private void initData() {
        listView.setAdapter(getListViewAdapter());
    }

    private BaseAdapter getListViewAdapter() {
        return new BaseAdapter() {
            @Override
            public int getCount() {
                // The count is read from the global list on every call. If that list changes while
                // this popup shows, the adapter has to be notified. It is empty while the list is
                // still loading after a login.
                return GlobalParams.relations == null ? 0 : GlobalParams.relations.size();
            }

            @Override
            public Object getItem(int position) {
                // ListView asks only for positions below getCount, which is 0 when the global list
                // is null, so that list is not indexed while it is null.
                return GlobalParams.relations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.select_relation_item, position);
                final RelationListBean item = (RelationListBean) getItem(position);
                final RadioButton radioButton = holder.getView(R.id.radio);
                // Recycled rows keep the radio state of their previous position, so the state is
                // reset from selected on every bind.
                radioButton.setChecked(selected.contains(item));
                // The whole row takes the tap, and each bind installs a new listener, so the
                // captured item and radio always belong to the current position.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (radioButton.isChecked()) {
                            radioButton.setChecked(false);
                            selected.remove(item);
                        } else {
                            radioButton.setChecked(true);
                            selected.add(item);
                        }
                    }
                });
                // The row view that the list shows is the one DetailRelationItem returns, built
                // from this item and holder.
                DetailRelationItem detailRelationItem = new DetailRelationItem(activity, item, holder);
                return detailRelationItem.getRelationItem();
            }
        };
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller also change which rows
     * render as checked.
     */
    public ArrayList<RelationListBean> getSelected() {
        return selected;
    }

}
