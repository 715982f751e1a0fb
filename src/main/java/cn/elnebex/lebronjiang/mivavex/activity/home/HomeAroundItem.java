/*
 * Fills one user_info_item list row from a UserInfoBean: portrait, frame, name, badges, job,
 * location, company, score, star rating, up to five tag icons and signature. The constructor
 * obtains or reuses the row through ViewHolder.get, using the adapter's convertView and parent.
 * getAroundItem then writes every field and returns the row view, so the two calls go in that
 * order for each position. Tapping the row opens My2Activity when the user's rpid matches the
 * signed-in GlobalParams.me, and otherwise Ta2Activity with that rpid.
 */
package cn.elnebex.lebronjiang.mivavex.activity.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.RoundAngleImageView;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.util.LogUtils;

public class HomeAroundItem {
	Activity activity;
	UserInfoBean item;
	ViewHolder helper;
	public HomeAroundItem(Activity activity, UserInfoBean item, int position, View convertView, ViewGroup parent) {
		this.activity = activity;
		this.item = item;
		helper = ViewHolder.get(activity, convertView, parent, R.layout.user_info_item, position);
	}
	
	public View getAroundItem() {
		LogUtils.e("------------------------"  + item.getPortrait());

		if (item.getPortrait() != null && !item.getPortrait().equals(""))
			Glide.with(activity)
					.load(item.getPortrait())
					.error(R.drawable.moren)
					.into((RoundAngleImageView) helper.getView(R.id.img_portrait));

		// A consultant value of "2" selects the consultant frame; any other value, including null,
		// gets the normal frame.
		helper.setImageResource(R.id.img_portrait_frame, "2".equals(item.isConsultant())
				? R.drawable.img_portrait_frame_consultant : R.drawable.img_portrait_frame_normal);

		helper.setText(R.id.txt_name, item.getUsername());

		// Only the value "0" hides the verified icon; every other value shows it.
		helper.getView(R.id.icon_auth).setVisibility(item.isAuthenticated().equals("0") ? View.GONE : View.VISIBLE);

		helper.setText(R.id.txt_job, "<" + item.getJob() + ">");
		helper.setText(R.id.txt_city, item.getCity());
		helper.setText(R.id.txt_industry, item.getIndustry());
		
		// Blank company and signature fields get fixed placeholder text, so a recycled row never
		// keeps the previous user's value.
		if (item.getCompany().equals(""))
			helper.setText(R.id.txt_company, "（暂未填写所在公司）");
			else
		helper.setText(R.id.txt_company, item.getCompany());
		helper.setText(R.id.txt_rp_value, "" + item.getRpvalue());

		LinearLayout layout_stars = helper.getView(R.id.layout_stars);
		// Shows the first starnum stars and hides the rest; e.g. starnum 3 with five star views
		// leaves the first three visible.
		for (int i = 0; i < layout_stars.getChildCount(); i++)
			layout_stars.getChildAt(i).setVisibility(i < item.getStarnum() ? View.VISIBLE : View.INVISIBLE);

		LinearLayout tagsView = helper.getView(R.id.tags);
		String tags[];
		// 数组，用来存放卡片
		if (item.getTags().equals(""))
			tags = new String[0];
		else
			tags = item.getTags().split(",");

		// Tags are comma separated and fill the five tag views in order, and any beyond the fifth
		// are dropped. For example, "3,7" shows icon_tag_3 and icon_tag_7 and hides views 2 to 4.
		// The empty-string branch above matters because split would otherwise return one empty
		// tag.
		for (int i = 0; i < 5; i++)
			if (i < tags.length) {
				tagsView.getChildAt(i).setVisibility(View.VISIBLE);
				WidgetUtils.setImageResource(activity, tagsView.getChildAt(i), "icon_tag_" + tags[i]);
			} else
				 tagsView.getChildAt(i).setVisibility(View.GONE);

		if (item.getSignature().equals(""))
			helper.setText(R.id.txt_signature, "这家伙很懒，什么都没留下~");
			else
		helper.setText(R.id.txt_signature, item.getSignature());

		// With no one signed in the rpid comparison is skipped, so every row then opens
		// Ta2Activity.
		if (GlobalParams.me != null && item.getRpid().equals(GlobalParams.me.getRpid()))
			helper.getConvertView().setOnClickListener(
					SecondaryListeners.getSecondaryListener(activity, My2Activity.class));
		else {
			Bundle bundle = new Bundle();
			bundle.putString("rpid", item.getRpid());
			helper.getConvertView().setOnClickListener(
					SecondaryListeners.getSecondaryListener(activity, Ta2Activity.class, bundle));
		}
		return helper.getConvertView();
	}

}
