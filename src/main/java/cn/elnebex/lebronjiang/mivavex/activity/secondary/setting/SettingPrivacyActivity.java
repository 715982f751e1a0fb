/*
 * Shows two privacy switches, one letting strangers see the user's updates and one letting
 * strangers send messages, each bound to a flag on the shared GlobalParams.me object. onCreate
 * fills the title bar, finds the list, then builds the rows and attaches an adapter. That order
 * matters because initData needs the list and decor view that initViews sets. Flipping a switch
 * writes its flag at once and sends a per-setting GET request only when the value really changed;
 * finish() then sends both flags together before closing.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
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
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class SettingPrivacyActivity extends Activity {

	/*
	 * 此Activity中的几个部分
	 * 
	 * top_panel: 标题栏
	 * listView: 每项信息的列表
	 */
	RelativeLayout topPanel;
	ListView listView;
	
	//这个View是整个表示这个Activity的一个View，通过它获得了Acitity中的每个小组件
	View view;
	/**
	 * Holds one SettingItemBean per row; only the title is set, and convert uses that title to
	 * decide which switch and flag the row controls.
	 */
	List<SettingItemBean> list_data; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findViewById below, or those lookups return null.
		setContentView(R.layout.activity_setting_privacy);
		initTop();
		initViews();
		initData();
	}
	
	/**
	 * initTop:初始化顶部的那一项
	 * 返回&标题
	 */
	private void initTop()
	{
		topPanel = (RelativeLayout) findViewById(R.id.top_panel);	
		//得到两个部分的layout
		LayoutInflater inflater = getLayoutInflater();
		// With a null parent, the layout_ attributes on these inflated roots are not applied; the
		// containers they are added to decide their size.
		LinearLayout top_left_back = (LinearLayout) inflater.inflate(R.layout.top_left_back, null);
		LinearLayout top_middle_title = (LinearLayout) inflater.inflate(R.layout.top_medium_title, null);
		//每部分添加布局
		((LinearLayout)topPanel.findViewById(R.id.top_panel_left)).addView(top_left_back);
		((LinearLayout)topPanel.findViewById(R.id.top_panel_medium)).addView(top_middle_title);
		//设置监听事件
		findViewById(R.id.top_panel_left).setOnClickListener(SecondaryListeners.getBackListener(this));
		
	}
	
	private void initViews()
	{
		//得到整个Activity的View对象
		view = this.getWindow().getDecorView();
		
		listView = (ListView)findViewById(R.id.list);
	}
	private void initData()
	{
		WidgetUtils.setText(view, R.id.txt_title, "隐私设置");
		list_data = new ArrayList<SettingItemBean>();
		// These strings are also the keys matched in convert, so renaming one here needs the same
		// change there.
		String[] names = {"允许陌生人看我的动态", "允许陌生人给我发消息"};
		for(String str : names)
		{
			SettingItemBean item = new SettingItemBean();
			item.setTitle(str);
			list_data.add(item);
		}
		
		listView.setAdapter(getListViewAdapter());
	}
	private CommonAdapter<SettingItemBean> getListViewAdapter()
	{
		return new CommonAdapter<SettingItemBean>(this, 
				list_data, R.layout.setting_message_item)
		{
			@Override
			public void convert(ViewHolder helper, SettingItemBean item)
			{
				final String title = item.getTitle();
				helper.setText(R.id.txt_title, title);
				if(title.equals("允许陌生人看我的动态"))
				{
					//获取Switch的Button对象
					final Switch switcher = (Switch)helper.getView(R.id.switcher);
					// The listener is set before setChecked, so the initial setChecked passes
					// through it as well.
					switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						/**
						 * 这个函数在switch按钮选中状态改变的时候就会被调用
						 */
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								final boolean isChecked) {
							//点击之后,选中状态要改变，同时要更新全局变量的状态
							boolean before = GlobalParams.me.isAllowdynmiac();
							// The global flag changes before, and regardless of, any server reply.
							GlobalParams.me.setAllowdynmiac(isChecked);
							Log.d("devtag", " switcher.isChecked " + switcher.isChecked() + " b " + isChecked);
							//判断一下，比较切换前后状态，如果相同，无需网络传输，状态不同，更新状态
							if(before != isChecked)
							{
								//和服务器对接更改这个状态
								NetworkInteraction networkInteraction = 
										new NetworkInteraction();
								networkInteraction.setURl("msget.base.privacy.dynamic");
								// This setting is sent as "1" or "0".
								networkInteraction.setrequstData("privacydynamic", isChecked ? "1" : "0");
								networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
								networkInteraction.sendGetRequest(new NetworkCallback<String>(){

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										JSONObject jsonObject = JSON.parseObject(responseInfo.result);
										int ret = jsonObject.getIntValue("ret");
										 if(ret == 0)
										 {
										 }
									}
									
								});
							}
						}
					});
					// Example: if the flag is true and the switch starts unchecked,
					// setChecked(true) fires the listener with isChecked true. Before is already
					// true, so no request is sent.
					switcher.setChecked(GlobalParams.me.isAllowdynmiac());
				}
				if(title.equals("允许陌生人给我发消息"))
				{
					final Switch switcher = (Switch)helper.getView(R.id.switcher);
					switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								final boolean isChecked) {
							//点击之后,选中状态要改变，同时要更新全局变量的状态
							boolean before = GlobalParams.me.isAllowmessage();
							GlobalParams.me.setAllowmessage(isChecked);
							//判断一下，比较切换前后状态，如果相同，无需网络传输，状态不同，更新状态
							if(before != isChecked)
							{
								//和服务器对接更改这个状态
								NetworkInteraction networkInteraction = 
										new NetworkInteraction();
								networkInteraction.setURl("msget.base.privacy.message");
								// This setting is sent as "true" or "false" through string
								// concatenation.
								networkInteraction.setrequstData("privacymessage", isChecked + "");
								networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
								networkInteraction.sendGetRequest(new NetworkCallback<String>(){

									@Override
									public void onSuccess(
											ResponseInfo<String> responseInfo) {
										JSONObject jsonObject = JSON.parseObject(responseInfo.result);
										 int ret = jsonObject.getIntValue("ret");
										 if(ret == 0)
										 {
										 }
									}
									
								});
							}
						}
					});
					// Same as above: the listener sees the value the global already holds, so no
					// request goes out on first display.
					switcher.setChecked(GlobalParams.me.isAllowmessage());
				}
			}
		};
	}
	
	/**
	 * Sends both current flags, as "true"/"false" text, each time the screen closes, whether or
	 * not a switch was touched. super.finish() does not depend on the reply, which is only logged.
	 */
	@Override
	public void finish() {
		//退出时把隐私设置提交给服务器
		NetworkInteraction networkInteraction = 
				new NetworkInteraction();
		networkInteraction.setURl("msget.base.setprivacy");
		networkInteraction.setrequstData("rpid", GlobalParams.me.getRpid());
		networkInteraction.setrequstData("allowdynamic", GlobalParams.me.isAllowdynmiac() + "");
		networkInteraction.setrequstData("allowmessage", GlobalParams.me.isAllowmessage() + "");
		networkInteraction.sendGetRequest(new NetworkCallback<String>(){

			@Override
			public void onSuccess(
					ResponseInfo<String> responseInfo) {
				Log.v("msg", "msget.base.setprivacy" + responseInfo.result);
			}
			
		});
		super.finish();
	}
}
