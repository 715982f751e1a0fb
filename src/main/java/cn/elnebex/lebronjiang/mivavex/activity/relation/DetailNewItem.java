/*
 * Binds one row of the request list from a RelationNewBean and handles the accept and ignore
 * buttons on it. getNewItem fills the row, resets it to the unanswered state and attaches the
 * listeners. A click sends a request, and when the server returns ret 0, updateItem swaps the two
 * buttons for a finished label. The row view is tagged with the item under two ids so that late
 * callbacks can check the row still shows this request.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.RelationNewBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

//消息列表中一项。
public class DetailNewItem {
	Activity activity;
	RelationNewBean item;//具体的某个好友申请
	ViewHolder helper;
	
	//CTOR
	public DetailNewItem(Activity activity,RelationNewBean item,int position,View convertView,ViewGroup parent){
		this.activity=activity;
		this.item=item;
		helper=ViewHolder.get(activity, convertView, parent, R.layout.relation_detail_new_item, position);
	}
	
	public View getNewItem(){
		//从下载图片的类获得图片
		helper.getConvertView().setTag(R.id.img_portrait, item);
		ImageDownloaderNew.downloadImage(item.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
			
			@Override
			public void onImageLoader(Bitmap bitmap) {
				if(helper.getConvertView().getTag(R.id.img_portrait)!=item) return; // the row now shows another request
				ImageView icon=(ImageView)helper.getView(R.id.img_portrait);
				icon.setImageBitmap(ImageUtils.IntegrateTwoImages(
						BitmapFactory.decodeResource(activity.getResources(),R.drawable. img_portrait_shape),bitmap));
			}
		});
		helper.setText(R.id.txt_name, item.getUsername());
		if(!item.isConsultant()){
			helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
		}else{
			helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_consultant);
		}
		helper.setText(R.id.txt_job, "<"+item.getJob()+">");
		helper.setText(R.id.txt_content, item.getContent());
		// Type 0 hides the hire view with INVISIBLE, so its space stays and the layout keeps its
		// shape. Any other type shows it.
		if(item.getType()==0){//只是好友申请 
			//隐藏但保留占位。
			helper.getView(R.id.hire).setVisibility(View.INVISIBLE);
		}else{
			helper.getView(R.id.hire).setVisibility(View.VISIBLE);
		}
		LinearLayout btn_accept=(LinearLayout)helper.getView(R.id.btn_accept);
		LinearLayout btn_ignore=(LinearLayout)helper.getView(R.id.btn_ignore);
		// A recycled row may come from an answered request: show the buttons again.
		btn_accept.setVisibility(View.VISIBLE);
		btn_ignore.setVisibility(View.VISIBLE);
		// Unlike hire, txt_finish is set to GONE, so it takes no space until updateItem shows it.
		helper.getView(R.id.txt_finish).setVisibility(View.GONE);
		// This second tag is what updateItem checks before changing the row.
		helper.getConvertView().setTag(R.id.txt_finish, item);
		
		btn_accept.setOnClickListener(getAcceptListener());//接受和忽略的监听器。
		btn_ignore.setOnClickListener(getIgnoreListener());
		
		//点击头像跳到其他人个人主页。
		Bundle bundle=new Bundle();
		bundle.putString("rpid", item.getRpid());
		helper.getView(R.id.img_portrait).setOnClickListener(SecondaryListeners.getSecondaryListener(activity, Ta2Activity.class, bundle));
		
		return helper.getConvertView();//返回
	}
	
	//接受监听器
	private OnClickListener getAcceptListener(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NetworkInteraction network=new NetworkInteraction();
				network.setURl("msget.relation.applyrelation");
				network.setrequstData("rpid",GlobalParams.me.getRpid());
				network.setrequstData("tarpid",item.getRpid());
				// The type is sent as its decimal string, so type 1 becomes "1".
				network.setrequstData("type",item.getType()+"");
				//交互成功后更新UI
				network.sendGetRequest(new NetworkCallback<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json=JSON.parseObject(responseInfo.result);
						// On ret 0 the relation list, group list and client list are all fetched
						// again, and then the row is marked as accepted.
						if(json.getIntValue("ret")==0){
							//重新拉取以下信息
							RelationActivity.getData(activity, MainApplication.RELATION_LIST);
							RelationActivity.getData(activity, MainApplication.RELATION_GROUP);
							RelationActivity.getData(activity, MainApplication.RELATION_CLIENT);
							updateItem(true);
						}
					}
				});
			}
		};
	}
	
	//忽略的监听器
	private OnClickListener getIgnoreListener(){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NetworkInteraction network=new NetworkInteraction();
				// Ignoring sends only the two rpids, with no type, and on success it refreshes
				// nothing but this row.
				network.setURl("msget.relation.passrelation");
				network.setrequstData("rpid",GlobalParams.me.getRpid());
				network.setrequstData("tarpid",item.getRpid());
				network.sendGetRequest(new NetworkCallback<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json=JSON.parseObject(responseInfo.result);
						if(json.getIntValue("ret")==0){
							updateItem(false);
						}
					}
				});
			}
		};
	}
	
	//进行更新UI的动作。
	public void updateItem(boolean isAccept){
		if(helper.getConvertView().getTag(R.id.txt_finish)!=item) return; // the row now shows another request
		helper.getView(R.id.btn_accept).setVisibility(View.GONE);
		helper.getView(R.id.btn_ignore).setVisibility(View.GONE);
		TextView txt_finish=(TextView)helper.getView(R.id.txt_finish);
		if(isAccept)
			txt_finish.setText("已接受");
		else 
			txt_finish.setText("已忽略");
		txt_finish.setVisibility(View.VISIBLE);
	}
}
