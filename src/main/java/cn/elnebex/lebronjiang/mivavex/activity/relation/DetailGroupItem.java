/*
 * Binds one row of the group list. It shows the group's name and member count and makes the whole
 * row open DetailGroupDetailActivity, with the bean placed in the bundle under "group", the key
 * that activity reads back in initData.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.RelationGroupBean;

import com.Mivavex.R;

//分组列表具体项的实现。
public class DetailGroupItem {
	Activity activity;
	RelationGroupBean item;
	ViewHolder helper;

	public DetailGroupItem(Activity activity, RelationGroupBean item,
			int position, View convertView, ViewGroup parent) {
		this.activity = activity;
		this.item = item;
		helper = ViewHolder.get(activity, convertView, parent,
				R.layout.relation_detail_group_item, position);
	}

	public View getGroupItem() {
		helper.setText(R.id.txt_name, item.getGroupname());
		// The count is formatted as a plain decimal, so 12 shows as "12".
		helper.setText(R.id.txt_num, String.format("%d", item.getNum()));
		Bundle bundle = new Bundle();
		bundle.putParcelable("group", item);
		helper.getConvertView().setOnClickListener(SecondaryListeners.getSecondaryListener(activity , DetailGroupDetailActivity.class,bundle));
		return helper.getConvertView();
	}

}
