/*
 * Shows the members of one relation group and lets the user delete that group. onCreate builds the
 * title bar, then looks up the views, then reads the group passed under the "group" extra and
 * filters the global relations into list_users by matching each user's role to the group name.
 * That order matters because initData uses view and listView, which initViews sets. Rows are drawn
 * by DetailRelationItem. Deleting asks for confirmation, sends a delgroup request and closes the
 * screen.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.bean.RelationGroupBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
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

public class DetailGroupDetailActivity extends Activity {
	RelationGroupBean group;//此分组
	ListView listView;
	List<RelationListBean> list_users;//属于此分组的用户列表。
	View view;//最外层View。
	Toast toast;//指与"不能删除系统分组"
	RelativeLayout topPanel;
	
	//生命周期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_detail);
		initTop();
		initViews();
		initData();
	}

	//初始化标题栏
	private void initTop() {
		// The title bar is filled by inflating three small layouts into the left, medium and right
		// slots of top_panel. The right one becomes the delete button, with its label taken from
		// resources.
		topPanel = (RelativeLayout) this
				.findViewById(R.id.top_panel);
		LayoutInflater factory = this.getLayoutInflater();
		LinearLayout left = (LinearLayout) factory.inflate(
				R.layout.top_left_back, null);
		LinearLayout medium = (LinearLayout) factory.inflate(
				R.layout.top_medium_title, null);
		LinearLayout right = (LinearLayout) factory.inflate(
				R.layout.top_right_btn, null);
		WidgetUtils.setText(right, R.id.txt_btn, this
				.getResources().getString(R.string.label_delete));

		((LinearLayout) topPanel.findViewById(R.id.top_panel_left))
				.addView(left);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_medium))
				.addView(medium);
		((LinearLayout) topPanel.findViewById(R.id.top_panel_right))
				.addView(right);
		this.findViewById(R.id.top_panel_left).setOnClickListener(//返回按钮的监听器
				SecondaryListeners.getBackListener(this));
		this.findViewById(R.id.top_panel_right).setOnClickListener(//删除按钮的监听器
				getDeleteListener());

	}
	
	//初始化控件
	private void initViews() {
		view = getWindow().getDecorView();
		listView = (ListView) findViewById(R.id.list);
		toast = Toast.makeText(this, "不能删除系统分组", Toast.LENGTH_SHORT);
		// Built once here and reused for every refused delete, shown centred and offset 300 pixels
		// downward.
		toast.setGravity(Gravity.CENTER, 0, 300); //设置显示位置，位于屏幕正中间偏下	    
	}
	
	//监听器
	private OnClickListener getDeleteListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Group ids 0 to 4 cannot be deleted: for them only the toast shows and no dialog
				// opens. Any other id, such as 7, goes on to the confirmation dialog.
				if(group.getGroupid() == 0 || group.getGroupid() == 1 || 
						group.getGroupid() == 2	|| group.getGroupid() == 3 || group.getGroupid() == 4 ){
					toast.show();					
				}
				else{
					AlertDialog.Builder dialog = new AlertDialog.Builder(DetailGroupDetailActivity.this);
					dialog.setTitle("提示");
					dialog.setMessage("确定删除这个分组吗？");
					dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							NetworkInteraction network=new NetworkInteraction();
							// The request carries the current user's rpid and the group id as a
							// decimal string, so id 7 is sent as "7".
							network.setURl("msget.relation.delgroup");
							network.setrequstData("rpid",GlobalParams.me.getRpid());
							network.setrequstData("groupid",group.getGroupid()+"");
							network.sendGetRequest(new NetworkCallback<String>() {
								
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									JSONObject json=JSON.parseObject(responseInfo.result);
									// Only a ret of 0 counts as success. Then the global relation
									// list and group list are fetched again, and other ret values
									// are ignored.
									if(json.getIntValue("ret")==0){
										Toast.makeText(DetailGroupDetailActivity.this,
												"删除分组成功！", Toast.LENGTH_SHORT).show();
										RelationActivity.getData(DetailGroupDetailActivity.this, MainApplication.RELATION_LIST);
										RelationActivity.getData(DetailGroupDetailActivity.this, MainApplication.RELATION_GROUP);
									}
								}
							});
							// The activity finishes as soon as the request is sent, without
							// waiting for the reply, and slides out with the left_in and right_out
							// animations.
							DetailGroupDetailActivity.this.finish();
							DetailGroupDetailActivity.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
						}
					});
					dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.create().show();
				}
			}

			
		};

	}
	
	
	private void initData() {
		group = getIntent().getParcelableExtra("group");
		// The group must be present in the intent, because its name serves both as the title and
		// as the key for filtering users.
		WidgetUtils.setText(view, R.id.txt_title, group.getGroupname());
		list_users = new ArrayList<RelationListBean>();
		//从组名配出正确的用户列表。
		for(RelationListBean user:GlobalParams.relations){
			// Matching uses exact string equality between role and group name, so case and spacing
			// must match for a user to be listed.
			if(user.getRole().equals(group.getGroupname())){
				list_users.add(user);
			}
		}
		listView.setAdapter(getUsersAdapter());
	}
	
	private BaseAdapter getUsersAdapter(){
		return new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				// A fresh DetailRelationItem is built for each call and given convertView to pass
				// on to ViewHolder.get. getItemId simply returns the position.
				return new DetailRelationItem(DetailGroupDetailActivity.this,
						(RelationListBean) getItem(position), position, convertView,
						parent).getRelationItem();
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public Object getItem(int position) {
				return list_users.get(position);
			}
			
			@Override
			public int getCount() {
				return list_users.size();
			}
		};
	}
}
