/*
 * Builds a settings menu screen. onCreate sets the layout, fills the top bar with a back control
 * and a title slot, then builds seven SettingItemBean rows and binds them to a ListView through a
 * CommonAdapter. Each row's icon and title come from two parallel arrays. The icon's drawable id
 * also decides which settings activity a tap on that row opens. initViews must run before
 * initData, because initData sets the adapter on listView.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.SettingItemBean;

import com.Mivavex.R;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity{
    RelativeLayout  topPanel;
    ListView listView;
    List<SettingItemBean> list_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The order matters: initViews assigns listView, which initData later uses, so swapping
        // these two calls would cause a NullPointerException when the adapter is set.
        initTop();
        initViews();
        initData();
    }

    /**
     * 初始化顶部条
     */
    private void initTop() {
        //标题设置
        topPanel = (RelativeLayout) findViewById(R.id.top_panel);
        // The back and title views are inflated on their own and then added to the placeholder
        // panels, so the same top_panel layout can hold different content on each screen.
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout leftView = (LinearLayout) inflater.inflate(R.layout.top_left_back,null);
        LinearLayout mediumView=(LinearLayout)inflater.inflate(R.layout.top_medium_title,null);
        LinearLayout leftPanel =(LinearLayout) topPanel.findViewById(R.id.top_panel_left);
        leftPanel.addView(leftView);
        LinearLayout mediumPanel=(LinearLayout)topPanel.findViewById(R.id.top_panel_medium);
        mediumPanel.addView(mediumView);
        // The listener goes on the whole left panel rather than on the inflated back view, so a
        // tap anywhere in that region goes back.
        findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
    }


    private void initViews(){
        listView = (ListView) findViewById(R.id.list);
    }

    private void initData() {
        // This lookup runs before the adapter is set, so no list row exists yet that could also
        // match this id.
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTitle.setText("设置");
        list_data = new ArrayList<>();
        // icon_ids and title are parallel arrays, so index i pairs an icon with its title. The
        // loop is bounded by title.length, so icon_ids must be at least as long or an
        // ArrayIndexOutOfBoundsException is thrown.
        int icon_ids[] = {R.drawable.icon_setting_personal,
                R.drawable.icon_setting_auth,
                R.drawable.icon_setting_consultant,
                R.drawable.icon_setting_password,
                R.drawable.icon_setting_message,
                R.drawable.icon_setting_privacy,
                R.drawable.icon_setting_system
        };
        String title[] = {"个人信息","身份认证","升级顾问","修改密码","消息管理","隐私设置","系统设置"};
        for (int i=0;i<title.length;i++){
            SettingItemBean settingItemBean = new SettingItemBean();
            settingItemBean.setResId(icon_ids[i]);
            settingItemBean.setTitle(title[i]);
            list_data.add(settingItemBean);
        }
        listView.setAdapter(getListViewAdapter());
    }

    /**
     * @return listview适配器
     */
    private CommonAdapter<SettingItemBean> getListViewAdapter() {
        // The adapter keeps list_data and calls convert for each row it binds, filling one
        // setting_item row from one bean.
        return new CommonAdapter<SettingItemBean>(this,list_data,R.layout.setting_item) {
            @Override
            public void convert(ViewHolder helper, SettingItemBean item) {
                helper.setImageResource(R.id.icon,item.getResId());
                helper.setText(R.id.txt_title,item.getTitle());
                View.OnClickListener listener = null;
                // The icon resource id works as the row's key. For example, a row built with
                // icon_setting_password opens SettingPasswordActivity. An id with no matching case
                // leaves listener null, so that row gets no target screen.
                switch(item.getResId()){
                    case R.drawable.icon_setting_personal:
                        listener = SecondaryListeners.getSecondaryListener(SettingActivity.this,SettingPersonalActivity.class);
                        break;
                    case R.drawable.icon_setting_auth:
                        listener = SecondaryListeners.getSecondaryListener(SettingActivity.this,SettingAuthActivity.class);
                        break;
                    case R.drawable.icon_setting_consultant:
                        listener = SecondaryListeners.getSecondaryListener(SettingActivity.this,SettingConsultantActivity.class);
                        break;
                    case R.drawable.icon_setting_password:
                        listener = SecondaryListeners.getSecondaryListener(SettingActivity.this,SettingPasswordActivity.class);
                        break;
                    case R.drawable.icon_setting_message:
                        listener = SecondaryListeners.getSecondaryListener(SettingActivity.this,SettingMessageActivity.class);
                        break;
                    case R.drawable.icon_setting_privacy:
                        listener = SecondaryListeners.getSecondaryListener(SettingActivity.this,SettingPrivacyActivity.class);
                        break;
                    case R.drawable.icon_setting_system:
                        listener = SecondaryListeners.getSecondaryListener(SettingActivity.this,SettingSystemActivity.class);
                        break;
                }
                // The listener is attached to the row's root view, so a tap anywhere on the row
                // triggers it.
                helper.getConvertView().setOnClickListener(listener);
            }
        };
    }
}
