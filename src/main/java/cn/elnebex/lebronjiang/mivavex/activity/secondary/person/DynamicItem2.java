/*
 * Does the same row binding as DynamicItem but inflates the dynamic_detail_item2 layout. The date
 * header is shown only when the month or day differs from the previous bean's; otherwise the row
 * shows a short separator and an invisible date column. The row also sets the text, the first
 * image, the counts and a delete popup for the viewer's own posts. Tapping the row opens
 * DynamicDetailActivity with the bean, plus relation and follow flags read at tap time. When an
 * image is present, the line limit of the text view is not changed.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.popup.DeleteDynamicPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.bumptech.glide.Glide;

public class DynamicItem2 {
	Activity activity;
	DynamicItemBean item;
	/**
	 * The previous row's bean; null for the first row, which then always shows its date.
	 */
	DynamicItemBean last_item;
	ViewHolder helper;
	/**
	 * Compared with "Y" to mean the post belongs to the viewer; null would throw when the row is
	 * bound.
	 */
	String isMy;
	DeleteDynamicPopupWindow popupDelete;
	/**
	 * Read only inside the row click, so the setters still take effect if called after
	 * getDynamicItem.
	 */
	boolean relation = false;
	boolean follow = false;
	public DynamicItem2(Activity activity,DynamicItemBean item,DynamicItemBean last_item,String isMy,
					   int position,View convertView, ViewGroup parent){
		this.activity=activity;
		this.item=item;
		this.last_item = last_item;
		this.isMy = isMy;
		helper = ViewHolder.get(activity, convertView, parent,R.layout.dynamic_detail_item2,position);
	}
	
	public void setRelation(boolean relation){
		this.relation= relation;
	}

    public void setFollow(boolean follow){
        this.follow = follow;
    }
	/**
	 * Both dates must split into at least three dash-separated parts, or indexing throws. Only
	 * month and day are compared, so the year does not matter.
	 */
	public View getDynamicItem(){
	    
	    String last_month = null;
	    String last_day = null;
	    if(last_item!=null){
	    String[] last_date = last_item.getDate().split("-");
	    last_month = last_date[1];
	    last_day = last_date[2];
	    }
	    String[] date = item.getDate().split("-");
        String month = date[1];
        String day = date[2];
        // For the first row last_month is null, so equals returns false and the full date header
        // is shown.
        if(month.equals(last_month)&&day.equals(last_day)){
            helper.getView(R.id.sp_short).setVisibility(View.VISIBLE);
            helper.getView(R.id.sp_long).setVisibility(View.GONE);
            // INVISIBLE keeps the date column's width so text lines up with rows that show a date.
            helper.getView(R.id.date).setVisibility(View.INVISIBLE);
        }
        else{
            helper.getView(R.id.sp_short).setVisibility(View.GONE);
            helper.getView(R.id.sp_long).setVisibility(View.VISIBLE);
            helper.getView(R.id.date).setVisibility(View.VISIBLE);
	    helper.setText(R.id.txt_month,month);
	    helper.setText(R.id.txt_day,day);}
	    TextView content = (TextView)helper.getView(R.id.txt_content);
	    helper.setText(R.id.txt_content,item.getContent());
		//动态可能没有图片
		if(item.getIllustrations()==null||item.getIllustrations().length==0){
			helper.getView(R.id.img_illustration).setVisibility(View.GONE);
			// Without an image the text is limited to 3 lines.
			content.setMaxLines(3);
		}
		else{
			ImageView illustration = (ImageView)helper.getView(R.id.img_illustration);
			illustration.setVisibility(View.VISIBLE);
			// Only the first image URL is loaded, using the default drawable as placeholder and on
			// error.
			Glide.with(activity).load(item.getIllustrations()[0]).error(R.drawable.moren).placeholder(R.drawable.moren)
			.into(illustration);
		}
		//设置点赞数,回复数
		helper.setText(R.id.txt_like_number, ""+item.getLikenum());
		helper.setText(R.id.txt_reply_number, ""+item.getReplynum());
		ImageView btnDelete = (ImageView)helper.getView(R.id.btn_delete);
		if(isMy.equals("Y")){//设置删除按钮事件
			btnDelete.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					showPopupDelete();
				}
			});
		}else
			btnDelete.setVisibility(View.GONE);
		// Built once per bind. The relation and follow flags are added at click time.
		final Bundle bundle=new Bundle();
		
		//传递数据
		bundle.putParcelable("info",  item);
		bundle.putBoolean("ismy", isMy.equals("Y"));
         
		helper.getConvertView().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				bundle.putBoolean("hasRelation", relation);
	            bundle.putBoolean("hasFollow", follow);
	            Log.d("debugtag108", " AA relation " +relation)	;	
				Intent intent=new Intent(activity,DynamicDetailActivity.class);
				intent.putExtras(bundle);
				// Request code 0; any result comes back to the hosting activity's
				// onActivityResult.
				activity.startActivityForResult(intent, 0);
				activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
			}
		});
        return helper.getConvertView();
	}
	
	private void showPopupDelete(){
		// Created once per row object and reused. Each call attaches a new dismiss listener that
		// restores full window alpha.
		if(popupDelete==null)
			popupDelete=new DeleteDynamicPopupWindow(activity,item,false);
		WidgetUtils.setWindowBgAlpha(activity, 0.6f);
		popupDelete.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(activity, 1f);
			}
		});
		popupDelete.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0,0);
	}
}
