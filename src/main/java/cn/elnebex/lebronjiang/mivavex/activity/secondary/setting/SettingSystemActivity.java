/*
 * Shows the system settings list, with rows for clearing the cache, checking for updates and
 * logging out; each row opens a confirm dialog before it acts. onCreate sets up the title bar,
 * then the list, then the rows and an adapter whose convert picks each row's click action by its
 * title. Clearing deletes and recreates the app's SD root folder. Checking posts the installed
 * versionName to the server and starts UpdateService with the returned URL when ret is "0".
 * Logging out sends the phone number and, on ret "0", opens MainActivity and signals the
 * application's main handler.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainActivity;
import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.SettingItemBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.update.UpdateService;
import cn.elnebex.lebronjiang.mivavex.utils.DialogUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ToastUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingSystemActivity extends Activity {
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
	List<SettingItemBean> list_data; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_system);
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
		// txt_title is found through the decor view, so initTop must have added the title layout
		// before this runs.
		WidgetUtils.setText(view, R.id.txt_title, "系统设置");
		list_data = new ArrayList<SettingItemBean>();
		// These labels are the keys convert compares, so any change must be mirrored there.
		String[] names = {"清理缓存", "检查更新", "退出登录"};
		for(String str : names)
		{
			SettingItemBean item = new SettingItemBean();
			item.setTitle(str);
			list_data.add(item);
		}
		
		listView.setAdapter(getListViewAdapter());
	}
	
	/*
	 * 进行版本检查，实际上是看，当前用户使用的版本是否是最新版本
	 *		 	若是：Toast显示	如：当前版本已是最新版本
	 *			若不是：Toast显示	如：开始下载
	 */
	private void checkUpdate()
	{
		NetworkInteraction networkInteraction = new NetworkInteraction();
		// Unlike the other requests here, this one is sent as a POST.
		networkInteraction.setURl("msget.system.update");
		//报一个当前的版本号给服务器
		String curVersionNum = getVersionNum();
		networkInteraction.setrequstData("versionnum", curVersionNum);
		networkInteraction.sendPostRequest(new NetworkCallback<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsonObject = JSON.parseObject(responseInfo.result);
				// Here ret "0" means a newer version exists; any other value, or a missing ret,
				// shows the up-to-date message.
				if("0".equals(jsonObject.getString("ret")))
				{
					ToastUtils.show(SettingSystemActivity.this, "开始下载");
					Intent updateIntent = new Intent(SettingSystemActivity.this, UpdateService.class);
					// The download address from the reply goes to the service under the extra key
					// "downloadUrl".
					updateIntent.putExtra("downloadUrl", jsonObject.getString("url"));
					startService(updateIntent);
				}
				else
				{
					ToastUtils.show(SettingSystemActivity.this, "当前已是最新版本");
				}
			}
		});
	}
	//获取当前版本
	private String getVersionNum()
	{
		 // It stays null if NameNotFoundException is thrown, since the catch only prints the stack
		 // trace.
		 String curVersionName = null;
		  try {  
	  
		   PackageManager packageManager = getPackageManager();  
		   PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),  
		     0);  
		   curVersionName = packInfo.versionName;
	  	 } catch (PackageManager.NameNotFoundException e) {  
	  		 e.printStackTrace(System.err);  
	  	 }
	  	 return curVersionName;
	}
 	private CommonAdapter<SettingItemBean> getListViewAdapter()
	{
		// Only the three titles above get a click listener; a row with any other title gets none.
		return new CommonAdapter<SettingItemBean>(this, 
				list_data, R.layout.setting_system_item)
		{
			@Override
			public void convert(ViewHolder helper, SettingItemBean item)
			{
				final String title = item.getTitle();
				helper.setText(R.id.txt_title, title);
				if(title.equals("清理缓存"))
				{
					//点击清理缓存
					helper.getConvertView().setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							// Each tap builds a new dialog on the window's context. The action
							// runs only from the positive button.
							AlertDialog.Builder dialog = 
									new AlertDialog.Builder(SettingSystemActivity.this.getWindow().getContext());
							dialog.setTitle("提示");
							dialog.setMessage("确定清理缓存吗？");
							dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {									
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// cancel() closes the dialog; no cancel listener is set, so it
									// does nothing else.
									dialog.cancel();
								}
							});
							dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {									
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// 将文件缓存目录删除掉
									File root_dir = new File(MainApplication.SD_ROOT_DIR);
									// Removes the whole SD root folder and everything under it.
									CommonMethods.deleteFileOrDir(root_dir);
									// mkdir creates only this last folder level, so it relies on
									// its parent still existing.
									root_dir.mkdir(); // 重新建立文件目录
									DialogUtils.showSingleBtnDialog(SettingSystemActivity.this, "提示", "清除缓存成功！", "确定");
								}
							});
							dialog.create().show();
						}
					});
				}
				//点击检查更新选项
				else if(title.equals("检查更新"))
				{
					helper.getConvertView().setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View view) {
							AlertDialog.Builder dialog = 
									new AlertDialog.Builder(SettingSystemActivity.this.getWindow().getContext());
							dialog.setTitle("提示");
							dialog.setMessage("确定检查更新吗？");
							dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {									
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
							dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {									
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The dialog is closed first; the check then runs in the
									// background, and its toast shows the outcome.
									dialog.dismiss();
									//先看是否可以更新，若是
									checkUpdate();
								}
							});
							dialog.create().show();
						}
					});
				}
				else if(title.equals("退出登录"))
				{
					helper.getConvertView().setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view) {
							//退出登录的提示框
							AlertDialog.Builder dialog = 
								new AlertDialog.Builder(SettingSystemActivity.this.getWindow().getContext());
						dialog.setTitle("提示");
						dialog.setMessage("确定退出当前账号吗？");
						dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {									
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {									
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The logout request carries only the phone number from
								// GlobalParams.me.
								final NetworkInteraction networkInteraction = new NetworkInteraction();
								networkInteraction.setURl("msget.base.logout");
								networkInteraction.setrequstData("phonenum", GlobalParams.me.getPhone());
								networkInteraction.sendGetRequest(new NetworkCallback<String>() {

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										JSONObject jsonObject = JSON.parseObject(responseInfo.result);
										String result = jsonObject.getString("ret");
										// Only a ret of "0" leads anywhere; any other reply leaves
										// the user on this screen with no message.
										if("0".equals(result))
										{
											Intent intent = 
													new Intent(SettingSystemActivity.this.getWindow().getContext(),
															MainActivity.class);
											
											// MainActivity is started over this screen; this
											// activity itself is not finished here.
											SettingSystemActivity.this.startActivity(intent);
											// The slide animation applies to the activity start
											// just above, so it must follow startActivity.
											SettingSystemActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
											((MainApplication)SettingSystemActivity.this.getApplication()).getMainHandler().sendEmptyMessage(MainApplication.MAIN_LOGOUT);
										}
									}
								});
							}
						});
						dialog.create().show();
						}
					});
				}
			}
		};
	}
}
