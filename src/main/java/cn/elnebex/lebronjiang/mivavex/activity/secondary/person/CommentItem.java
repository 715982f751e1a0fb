/*
 * Builds one row of a comment list. The constructor binds a ViewHolder to the comment_item layout,
 * and getCommentItem fills that row from a CommentItemBean, treating the first entry of its
 * content array as the comment to show. The code compares the bean's rpid, and each reply's rpid,
 * with GlobalParams.me. That comparison decides which buttons appear and whether a tap on a name
 * or portrait opens My2Activity or Ta2Activity. Delete actions open a centred popup that dims the
 * window to 0.6 alpha until it is dismissed. Reply actions open a ReplyDialog and then scroll the
 * list to this row. The popups and dialog the row creates are kept in its fields.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.popup.CommentOperationPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.popup.DeleteCommentPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.popup.DeleteReplyPopupWindow;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.CommentItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.CommentItemBean.CommentReplyInfo;
import cn.elnebex.lebronjiang.mivavex.custom.ReplyDialog;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.adapter.IllustrationsAdapter;
import cn.elnebex.lebronjiang.mivavex.hailong.view.EnlargedGridView;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentItem {
	Activity activity;
	ListView listView;
	CommentItemBean item;
	boolean isMy;
	ViewHolder helper;
	CommentOperationPopupWindow popupOperation;
	ReplyDialog replyDialog;
	DeleteCommentPopupWindow popupDelete;
    DeleteReplyPopupWindow deleteReplyPopupWindow;
	/**
	 * Only binds the holder; getCommentItem must be called afterwards to fill it. reply() later
	 * reads the row position back through helper.getPosition().
	 */
	public CommentItem(Activity activity,ListView listView,CommentItemBean  item,
					   boolean isMy,int position,View convertView, ViewGroup parent){
		this.activity=activity;
		this.listView=listView;
		this.item=item;
		this.isMy=isMy;
		helper = ViewHolder.get(activity, convertView, parent, R.layout.comment_item,position);
	}
	/**
	 * Sets every view of the row and returns the holder's convert view. It reads
	 * item.getContent()[0], so an empty content array throws ArrayIndexOutOfBoundsException.
	 */
	public View getCommentItem(){
		//加载头像
		Glide.with(activity).load(item.getPortrait()).error(R.drawable.moren)
		.placeholder(R.drawable.moren).into((ImageView)helper.getView(R.id.img_portrait));
		//给头像添加侦听器
		CommentItemBean.Comment comment=item.getContent()[0];
		// For an anonymous comment the listener is set to null, which removes any portrait click
		// left on the view from an earlier bind.
		if(comment.isAnonymous()==false){
			Bundle bundle=new Bundle();
			bundle.putString("rpid",item.getRpid());
			// The viewer's own comment opens My2Activity with no extras. Any other author, or any
			// author when nobody is signed in, opens Ta2Activity with the author's rpid.
			if(GlobalParams.me!=null&&item.getRpid().equals(GlobalParams.me.getRpid()))
				helper.getView(R.id.img_portrait).setOnClickListener(SecondaryListeners.
						getSecondaryListener(activity, My2Activity.class));
			else
				helper.getView(R.id.img_portrait).setOnClickListener(SecondaryListeners.
						getSecondaryListener(activity, Ta2Activity.class,bundle));
		}else
			helper.getView(R.id.img_portrait).setOnClickListener(null);
		//设置头像的照片框
		if(!item.isConsultant().equals("Y"))
			helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
		else
			helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_consultant);
		//设置是否显示认证图标
		if(!item.isAuthenticated().equals("Y"))
			helper.getView(R.id.icon_auth).setVisibility(View.GONE);
		else
			helper.getView(R.id.icon_auth).setVisibility(View.VISIBLE);
		//设置职位
		helper.setText(R.id.txt_job,"<"+item.getJob()+">");
		//设置角色
		if(item.getRole()!=null&&!item.getRole().equals("")) {
			// A null or empty role falls back to the fixed group label.
			helper.setText(R.id.txt_role, item.getRole());
		}else
			helper.setText(R.id.txt_role, "自定义组");
		//设置名字
		String userName = item.getName();
		helper.setText(R.id.txt_name,userName);
		//设置评论内容
		helper.setText(R.id.txt_comment, comment.getComment());
		//设置评论日期
		helper.setText(R.id.txt_date,comment.getDate());
		helper.setText(R.id.txt_time, comment.getTime());
		//设置删除按钮
		String dateStr = comment.getDate();
		// Stays 0 when the date string is null or not numeric once the dashes are removed. The day
		// difference then comes out far above 3, so the delete button is hidden.
		long date=0;
		try{
			date=Long.parseLong(dateStr.replace("-", "").trim());
		}catch (Exception e){}
		
		long time=System.currentTimeMillis();
		// Uses the default time zone, so both parsed values are local midnights. Dividing by
		// 86400000.0 and rounding absorbs a daylight-saving shift. For example, a 23-hour day
		// gives about 0.958, which rounds to 1.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
		Date nowDate=new Date(time);
		String todayText=sdf.format(nowDate);
		long today =Long.parseLong(todayText);
		// Both yyyyMMdd numbers are read back as dates, so the difference counts days across a
		// month's end too (the 1st less the 30th of the month before gives 1 or 2). A date that
		// fails to parse keeps the plain difference, which is huge.
		long slideDays=today-date;
		try{
			slideDays=Math.round((sdf.parse(todayText).getTime()-sdf.parse(""+date).getTime())/86400000.0);
		}catch (Exception e){}
		boolean delete = false;//默认不显示
		if(GlobalParams.me!=null) {
			// Deletion is offered only when three things hold: the row is hosted in Ta2Activity,
			// the comment's rpid is the signed-in user's, and the comment is at most 3 days old.
			// That covers today through three days back; a future date gives a negative
			// difference, which also passes. With no signed-in user it stays false.
			if (activity instanceof Ta2Activity && item.getRpid().equals(GlobalParams.me.getRpid()) && slideDays <= 3) {
				delete = true;
			} else {
				delete = false;
			}
		}
		if(delete){//可删除
			helper.getView(R.id.btn_operation_delete).setVisibility(View.VISIBLE);
			helper.getView(R.id.btn_operation_delete).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					showPopupDelete();
				}
			});
		}else {//不可删除
			// GONE rather than INVISIBLE, so the hidden button takes no space in the row.
			helper.getView(R.id.btn_operation_delete).setVisibility(View.GONE);
		}
		if(isMy){
		}

		// The reply container is emptied before rows are added, so binding the same view again
		// does not stack old replies. A null reply array hides the container.
		CommentReplyInfo[] reply = comment.getReply();
		((ViewGroup)helper.getView(R.id.reply)).removeAllViews();
		if(reply!=null&&!reply.equals("")){
		helper.getView(R.id.reply).setVisibility(View.VISIBLE);
		for(final CommentReplyInfo replyInfo:reply){ View mRowView = LayoutInflater.from(activity).inflate(R.layout.comment_reply, null);
			((TextView)mRowView.findViewById(R.id.txt_username)).setText(replyInfo.getReplyname());
			((TextView)mRowView.findViewById(R.id.txt_reply)).setText(replyInfo.getReplyContent());
			((TextView)mRowView.findViewById(R.id.txt_time)).setText(replyInfo.getCreatetime());
			// The reply button depends on who wrote the comment, not on who wrote the reply. Only
			// the comment's author gets a working reply action on each reply row.
			if(GlobalParams.me!=null&&item.getRpid().equals(GlobalParams.me.getRpid())){
				mRowView.findViewById(R.id.bt_reply).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						reply();
					}
				});
			}else{
				mRowView.findViewById(R.id.bt_reply).setVisibility(View.GONE);
			}

            // The delete label is shown only on replies whose replier rpid matches the signed-in
            // user. The listener below is attached either way, but a GONE view cannot be tapped.
            if(GlobalParams.me!=null&&replyInfo.getReplyrpid().equals(GlobalParams.me.getRpid())){
                mRowView.findViewById(R.id.txt_delete).setVisibility(View.VISIBLE);
            }else{
                mRowView.findViewById(R.id.txt_delete).setVisibility(View.GONE);
            }
            // replyInfo is final, so each row's listener acts on its own reply.
            mRowView.findViewById(R.id.txt_delete).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes this row's own reply, so the popup deletes that reply and not the
                    // whole comment.
                    showPopupReplyDelete(replyInfo);
                }
            });

            mRowView.findViewById(R.id.txt_username).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Class target = My2Activity.class;
                    String id = replyInfo.getReplyrpid();
                    // Opens My2Activity only for the viewer's own reply; otherwise it opens
                    // Ta2Activity. The replier's rpid is passed in both cases.
                    if(GlobalParams.me==null||!id.equals(GlobalParams.me.getRpid()))
                        target = Ta2Activity.class;
                    Intent intent = new Intent(activity,target);
                    Bundle bundle = new Bundle();
                    bundle.putString("rpid",id);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
			((ViewGroup)helper.getView(R.id.reply)).addView(mRowView);
		}
		}else{
			helper.getView(R.id.reply).setVisibility(View.GONE);
		}
		EnlargedGridView layout_illustrations = (EnlargedGridView)helper.getView(R.id.illustrations);

		String[] illustrations = comment.getImages();
		// If there are no images, the grid's adapter is cleared.
		if (illustrations != null) {
			// A new adapter is built on every bind from the comment's image URL array.
			IllustrationsAdapter illustrationsAdapter = new IllustrationsAdapter(activity, illustrations);
			layout_illustrations.setAdapter(illustrationsAdapter);
		}else
			layout_illustrations.setAdapter(null);
		//设置操作按钮
		ImageView operationView = (ImageView)helper.getView(R.id.btn_operation);
		if(activity instanceof Ta2Activity) {
			// INVISIBLE keeps the button's space in the layout. Its click listener below is still
			// attached in every host.
			operationView.setVisibility(View.INVISIBLE);
		}else if(activity instanceof My2Activity){

		}
        operationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the operation button opens the same reply dialog that the reply rows
                // use.
                reply();
            }
        });

		// isMy takes priority. Otherwise the label depends on whether the comment's name equals
		// the signed-in user's username.
		if(isMy){
		    helper.setText(R.id.txt_whoiswhose, "TA是您的");
        }else if(GlobalParams.me!=null&&item.getName().equals(GlobalParams.me.getUsername())){
            helper.setText(R.id.txt_whoiswhose, "您是TA的");
        }else{
            helper.setText(R.id.txt_whoiswhose, "TA是TA的");
        }
		return helper.getConvertView();
	}
	
	
	/**
	 * The popup is created once per CommentItem and reused after that. The comment id must parse
	 * as an int, or NumberFormatException is thrown. A new dismiss listener replaces the previous
	 * one each time; it restores full window alpha.
	 */
	private void showPopupDelete(){
        if(deleteReplyPopupWindow==null)
            deleteReplyPopupWindow=new DeleteReplyPopupWindow(activity,Integer.parseInt(item.getCommentid()),2);
        deleteReplyPopupWindow.setSubReply(false);
        WidgetUtils.setWindowBgAlpha(activity, 0.6f);
        deleteReplyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WidgetUtils.setWindowBgAlpha(activity, 1f);
            }
        });
        deleteReplyPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0,0);
    }

	private void showPopupReplyDelete(CommentReplyInfo replyInfo){
		// A new popup is built on every call so it always carries the reply that was tapped.
		popupDelete=new DeleteCommentPopupWindow(activity,replyInfo,false);
		WidgetUtils.setWindowBgAlpha(activity, 0.6f);
		popupDelete.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(activity, 1f);
			}
		});
		popupDelete.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0,0);
	}	
		
	private void showPopupOperation(View v){
		popupOperation=new CommentOperationPopupWindow(activity,item,listView,helper);
		View bar=helper.getView(R.id.operation_bar);
		// The drop-down is shifted left by the operation bar's width and up by one and a half
		// anchor heights. For example, a 40-pixel-high anchor gives a y offset of -60.
		popupOperation.showAsDropDown(v, -bar.getWidth(), -v.getHeight()*3/2);
	}
	
	private void reply(){
		LogUtils.e("dialog-------------------------------"+item.toString());
		// The dialog gets the comment author's rpid and this row's position. The comment id is set
		// separately next and must parse as an int.
		replyDialog=new ReplyDialog(activity,R.style.ReplyDialog, item.getRpid(), 0, "", helper.getPosition(), 1, 1);
		replyDialog.setCommentId(Integer.parseInt(item.getCommentid()));
		replyDialog.show();
        // ListView selection positions count header views. For example, row 2 under one header
        // selects position 3.
        listView.setSelection(helper.getPosition()+listView.getHeaderViewsCount());
	}
	
	private void showPopupOperationItem(View v,final String itemRpId,final String itemid){
		popupOperation=new CommentOperationPopupWindow(activity,item,listView,helper);
		// Marks the popup as acting on a single reply, identified by the replier's rpid and the
		// reply id passed in.
		popupOperation.setIsItem(true);
		popupOperation.setTargetItemRpId(itemRpId);
		popupOperation.setRplyid(itemid);
		View bar=helper.getView(R.id.operation_bar);
		popupOperation.showAsDropDown(v, -bar.getWidth(), -v.getHeight()*3/2);
	}
}
