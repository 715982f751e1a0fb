/*
 * Shows one cell per image URL, loaded with Glide; tapping a cell opens ImageBrowserActivity at
 * that index with all the URLs, and without the isFileList flag that the gallery adapter sets.
 */
package cn.elnebex.lebronjiang.mivavex.hailong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.elnebex.lebronjiang.mivavex.hailong.imagebrowser.ImageBrowserActivity;

import com.Mivavex.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class IllustrationsAdapter extends BaseAdapter {
	
	String[] illustrations;
	Activity activity;

	public IllustrationsAdapter(Activity activity,String[] illustrations){
		this.activity = activity;
		this.illustrations = illustrations;
	}

	@Override
	public int getCount() {
		// The array is held by reference and never replaced, so the count follows its fixed
		// length.
		return illustrations.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		IllustrationViewHolder holder;

		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.illustraion_item, parent, false);
			holder = new IllustrationViewHolder();
			holder.illustration_icon = (ImageView) convertView.findViewById(R.id.illustration_icon);
			// The holder is stored under a keyed tag; Android requires the key to be a resource
			// id, and the lookup below must use the same key.
			convertView.setTag(R.string.app_name, holder);
		} else {
			holder = (IllustrationViewHolder) convertView.getTag(R.string.app_name);
		}
		String url = illustrations[position];
		// Glide ties the load to the ImageView, so a recycled cell's earlier request is replaced
		// by this one.
		Glide.with(activity).load(url).into(holder.illustration_icon);
		holder.illustration_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The URLs are copied into an ArrayList at tap time because
				// Bundle.putStringArrayList takes only that type.
				ArrayList<String> urls = new ArrayList<>();
				for(String item:illustrations){
					urls.add(item);
				}
				performImageClick(position,urls);
			}
		});
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return illustrations[position];
	}

	class IllustrationViewHolder {
		ImageView illustration_icon;
	}

	private void performImageClick(int pos,ArrayList<String> urls) {
		Intent imageBrowserActivityIntent = new Intent();
		Bundle bundleForFragment = new Bundle();
		bundleForFragment.putInt("position", pos);
		bundleForFragment .putStringArrayList("imageUrl", urls);
		imageBrowserActivityIntent.setClass(activity, ImageBrowserActivity.class);
		imageBrowserActivityIntent.putExtras(bundleForFragment);
		activity.startActivity(imageBrowserActivityIntent);
	}
}
