/*
 * Shows a fixed two-row chat settings list, built locally with no request. initData makes one
 * SettingItemBean per title, each marked to show a switch, and the adapter binds each row by its
 * title text. Only the row titled "消息免打扰" gets a working switch: its checked state is passed to
 * JMessageClient.setNotificationMode. Tapping that row flips the switch, which runs the same
 * listener. The "置顶聊天" row gets a click listener with an empty body.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.SettingItemBean;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;
import cn.jpush.im.android.api.JMessageClient;

import com.Mivavex.R;

import java.util.ArrayList;
import java.util.List;

public class MessageSettingActivity extends Activity {

    private RelativeLayout topPanel;
    private View view;
    private ListView listView;
    private List<SettingItemBean> list_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_chat);
        initTop();

        initViews();
        initData();
    }

    private void initTop() {
        topPanel = (RelativeLayout) findViewById(R.id.top_panel);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
        LinearLayout mediumView = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_left)).addView(leftView);
        ((LinearLayout) topPanel.findViewById(R.id.top_panel_medium)).addView(mediumView);
        // The back listener covers the whole left slot of the title bar.
        findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
    }


    private void initViews() {
        view = getWindow().getDecorView();
        listView = (ListView) findViewById(R.id.list);
    }


    private void initData(){
        // Sets the title text in the bar that initTop built, found through the decor view.
        WidgetUtils.setText(view, R.id.txt_title, "消息管理");
        list_data = new ArrayList<SettingItemBean>();
        // titles and swithers are parallel arrays: index i of each describes the same row, and
        // swithers needs at least as many entries as titles.
        String[] titles = new String[]{"置顶聊天", "消息免打扰"};
        boolean[] swithers = new boolean[]{true, true};
        for(int i = 0; i < titles.length; i++){
            SettingItemBean item = new SettingItemBean();
            item.setTitle(titles[i]);
            item.setHasSwither(swithers[i]);
            list_data.add(item);
        }
        // The adapter is set once; list_data does not change after this.
        listView.setAdapter(getListViewAdapter());
    }

    private CommonAdapter<SettingItemBean> getListViewAdapter() {
        return new CommonAdapter<SettingItemBean>(this, list_data, R.layout.setting_message_item) {
            @Override
            public void convert(final ViewHolder helper, SettingItemBean item) {
                String title = item.getTitle();
                helper.setText(R.id.txt_title, title);
                // A row marked without a switch hides it; both rows here are marked true, so both
                // show one.
                if (!item.hasSwither())
                    helper.getView(R.id.switcher).setVisibility(View.GONE);
                // Rows are told apart by their title text, so a title changed in initData must be
                // changed here too.
                if (title.equals("置顶聊天")) {
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                }
                else if (title.equals("消息免打扰")){
                    // The switch holds the choice, whether the row or the switch is tapped: on is
                    // silent (4), off is the mode the app starts with (1).
                    final Switch switcher = helper.getView(R.id.switcher);
                    // setOnCheckedChangeListener replaces any earlier listener, so a reused row
                    // view keeps only the one set by its latest bind.
                    switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton button, boolean checked) {
                            JMessageClient.setNotificationMode(checked ? 4 : 1);
                        }
                    });
                    helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // toggle flips the checked state, which fires the change listener
                            // above.
                            switcher.toggle();
                        }
                    });
                }

            }
        };
    }

}
