/*
 * Binds one row of the follow list: it gets a row view for the relation_detail_follow_item layout
 * from ViewHolder, fills it from a RelationFollowBean and hands it back for an adapter to return.
 * getFollowItem runs after construction. It starts an asynchronous portrait download, sets the
 * name, frame, job, city, industry and value text, and makes the portrait open Ta2Activity with
 * the user's rpid.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.RelationFollowBean;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;

import com.Mivavex.R;

//关注列表的具体项的实现。
public class DetailFollowItem {
	Activity activity;
	RelationFollowBean item;
	ViewHolder helper;
	
	public DetailFollowItem(Activity activity,RelationFollowBean item,int position,View convertView,ViewGroup parent){
		this.activity=activity;
		this.item=item;
		helper=ViewHolder.get(activity, convertView, parent, R.layout.relation_detail_follow_item, position);
	}
	
	public View getFollowItem(){
		//向服务器请求用户头像信息。
		helper.getConvertView().setTag(R.id.img_portrait, item);
		ImageDownloaderNew.downloadImage(item.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
			
			@Override
			public void onImageLoader(Bitmap bitmap) {
				if(helper.getConvertView().getTag(R.id.img_portrait)!=item) return; // the row now shows another user
				ImageView icon=(ImageView)helper.getView(R.id.img_portrait);
				//用户头像和框融合，并设置
				icon.setImageBitmap(ImageUtils.IntegrateTwoImages(
						BitmapFactory.decodeResource(activity.getResources(),R.drawable. img_portrait_shape),bitmap));
			}
		});
		
		Bundle bundle = new Bundle();
		bundle.putString( "rpid", item.getRpid() );
		helper.getView(R.id.img_portrait).setOnClickListener(SecondaryListeners.getSecondaryListener(activity, Ta2Activity.class,bundle));
		
		//设置其他用户信息。
		helper.setText(R.id.txt_name, item.getUsername());
		//如果不是咨询顾问，需要修改头像框。
		if(!item.isConsultant())
			helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
		else
			helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_consultant);
		// A job of Engineer shows as <Engineer>, and string concatenation turns a null job into
		// <null>.
		helper.setText(R.id.txt_job, "<"+item.getJob()+">");
		helper.setText(R.id.txt_city, item.getCity());
		helper.setText(R.id.txt_industry, item.getIndustry());
		helper.setText(R.id.txt_rp_value, String.format("%d", item.getRpvalue()));
		
		return helper.getConvertView();
	}
}
