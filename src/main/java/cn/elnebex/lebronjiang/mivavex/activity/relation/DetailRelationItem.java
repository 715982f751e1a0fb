/*
 * Binds one row of the relations list and lets the user move that contact to another group.
 * getRelationItem fills the row from a RelationListBean, starts the portrait download, and wires
 * the left area to Ta2Activity and the role button to a SetRolePopupWindow. Confirming a new role
 * stores it on the item and sends setrole with the group id derived from the role name. On ret 0
 * it updates the row and fetches the shared lists again.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.popup.SetRolePopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

//关系列表中一项。
public class DetailRelationItem {
	Activity activity;
	SetRolePopupWindow popupRole;
	RelationListBean item;
	ViewHolder helper;
	
	public  DetailRelationItem(Activity activity,RelationListBean item,int position,View convertView,ViewGroup parent){
		this.activity=activity;
		this.item=item;
		helper=ViewHolder.get(activity, convertView, parent, R.layout.relation_detail_list_item, position);
	}
	
	//使用已有的ViewHolder构造。
	public DetailRelationItem(Activity activity,RelationListBean item,ViewHolder helper){
		this.activity=activity;
		this.item=item;
		this.helper=helper;
	}

	public View getRelationItem(){
		// This uses the same identity check as the other rows: a row rebound before the bitmap
		// arrives keeps its newer portrait.
		helper.getConvertView().setTag(R.id.img_portrait, item);
		ImageDownloaderNew.downloadImage(item.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
			
			@Override
			public void onImageLoader(Bitmap bitmap) {
				if(helper.getConvertView().getTag(R.id.img_portrait)!=item) return; // the row now shows another user
				ImageView icon=(ImageView)helper.getView(R.id.img_portrait);//设置图片需要剪切。
				icon.setImageBitmap(ImageUtils.IntegrateTwoImages(
						BitmapFactory.decodeResource(activity.getResources(),R.drawable. img_portrait_shape),bitmap));
			}
		});
		
		Bundle bundle = new Bundle();//放到bundle中向另外个人主页activity发送用户唯一标识。
		bundle.putString( "rpid", item.getRpid() );
		// The whole left layout, not just the portrait, opens the personal page with this user's
		// rpid.
		helper.getView(R.id.rl_leftlayout).setOnClickListener(SecondaryListeners.getSecondaryListener(activity, Ta2Activity.class,bundle));
		helper.setText(R.id.txt_name, item.getUsername());
		if(!item.isConsultant())
			helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
		else
			helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_consultant);
		helper.setText(R.id.txt_job, "<"+item.getJob()+">");
		helper.setText(R.id.txt_city, item.getCity());
		helper.setText(R.id.txt_industry, item.getIndustry());
		helper.setText(R.id.txt_rp_value, String.format("%d", item.getRpvalue()));
		helper.setText(R.id.txt_role, item.getRole());
		final Toast toast=Toast.makeText(activity, "不能修改顾问或者客户分组", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 300);		
		helper.getView(R.id.btn_role).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Roles 顾问 and 客户 are fixed: tapping the button on such a row only shows the
				// toast, and no popup opens.
				if(item.getRole().equals("顾问")||item.getRole().equals("客户")){
					toast.show();
					return;
				}
				showPopupRole();
			}
		});

		return helper.getConvertView();
	}
	
	private void showPopupRole(){
		// popupRole is kept in a field so that onOK can read the chosen role back from it.
		popupRole=new SetRolePopupWindow(activity,item.getRole()) {
			
			@Override
			public void onOK() {
				String new_group=DetailRelationItem.this.popupRole.getRole();
				// A null choice, or the same role the item already has, returns at once and no
				// request is sent.
				if(new_group==null||
						new_group.equals(DetailRelationItem.this.item.getRole())){
					return;
				}else{
					// The item holds the new role before the request is sent, because updateRole
					// reads it from item.
					item.setRole(new_group);
					updateRole();
					
				}
			}
		};
		popupRole.showAtLocation(
				activity.getWindow().getDecorView(), 
				Gravity.CENTER, 0, 0);
	}
	
	private void updateRole(){
		NetworkInteraction network=new NetworkInteraction();
		network.setURl("msget.relation.setrole");
		network.setrequstData("rpid",GlobalParams.me.getRpid());
		network.setrequstData("tarpid",item.getRpid());
		// CommonMethods.groupName2Id turns the role name into a group id, which is sent as a
		// decimal string.
		network.setrequstData("role",CommonMethods.
				groupName2Id(item.getRole())+"");
		network.sendGetRequest(new NetworkCallback<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject json=JSON.parseObject(responseInfo.result);
				if(json.getIntValue("ret")==0){
					// The row label changes only on ret 0, and then the list, group and colleague
					// data are fetched again.
					helper.setText(R.id.txt_role, item.getRole());
					//重新拉取以下信息
					RelationActivity.getData(activity, MainApplication.RELATION_LIST);
					RelationActivity.getData(activity, MainApplication.RELATION_GROUP);
					RelationActivity.getData(activity, MainApplication.RELATION_COLLEAGUE);
				}
			}
		});
	}
}
