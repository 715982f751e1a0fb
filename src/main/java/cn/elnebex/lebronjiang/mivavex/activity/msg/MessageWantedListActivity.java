/*
 * Lists needs fetched from the wantedlist service for the signed-in user's rpid. A tapped row
 * opens MessageNeedDetailActivity only when the user's consultant value is 2. onCreate builds the
 * title bar, finds the list, then sends the request; the adapter is set only after a reply with
 * ret 0. Unlike the posted-needs screen, the detail screen is started without a result, so
 * list_data does not change after it is loaded.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.WantedItemBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.List;

public class MessageWantedListActivity extends Activity {

    RelativeLayout topPanel;
    View view;
    ListView listView;
    /**
     * Null until a reply with ret 0 arrives; each such reply replaces it.
     */
    List<WantedItemBean> list_data;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_wantedlist);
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
        // Without a signed-in user no request is sent and the list stays empty.
        if (GlobalParams.me == null)
            CommonMethods.promptLogin(this);
        else {
            WidgetUtils.setText(view, R.id.txt_title, "求购列表");
            NetworkInteraction networkInteraction = new NetworkInteraction();
            networkInteraction.setURl("msget.message.wantedlist");
            networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
            networkInteraction.sendGetRequest(new NetworkCallback<String>(){
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    JSONObject jObj = JSON.parseObject(responseInfo.result);
                    if (jObj.getIntValue("ret") == 0){
                        // The wantedlist field holds a JSON array, parsed into WantedItemBean
                        // objects.
                        list_data = JSON.parseArray(jObj.getString("wantedlist"), WantedItemBean.class);

                        // A new adapter is built over list_data each time a reply with ret 0
                        // arrives.
                        listView.setAdapter(getListViewAdapter());
                    }
                }
            });
        }
    }

    /**
     * Binds the same five text fields as the posted-needs list and gives each row a click that
     * checks the user's consultant value before opening the details.
     */
    private CommonAdapter<WantedItemBean> getListViewAdapter() {
        return new CommonAdapter<WantedItemBean>(this, list_data, R.layout.message_wanted_item) {
            @Override
            public void convert(final ViewHolder helper, final WantedItemBean item) {
                helper.setText(R.id.txt_title, item.getTitle());
                helper.setText(R.id.txt_city, item.getCity());
                helper.setText(R.id.txt_date, item.getDate());
                helper.setText(R.id.txt_time, item.getTime());
                helper.setText(R.id.txt_content, item.getContent());

                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only consultants may open the need details
                        if (GlobalParams.me.getConsultant() != 2) {
                            // Any consultant value other than 2 only shows this toast and opens
                            // nothing. The value is read from GlobalParams.me at tap time.
                            ToastUtils.show(MessageWantedListActivity.this, "您不是顾问，不能查看详情");
                        }
                        else {
                            // The bundle is built at tap time and holds the item bound to this row
                            // under the "need" key.
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("need", item);
                            Intent intent = new Intent(MessageWantedListActivity.this, MessageNeedDetailActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            // Slides the detail screen in from the right, as the posted-needs list
                            // does.
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);
                        }
                    }
                });
            }
        };
    }

}
