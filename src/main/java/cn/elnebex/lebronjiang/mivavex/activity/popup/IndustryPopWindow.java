/*
 * Shows a two-level industry picker in a popup. The left list holds the groups from
 * GlobalParams.industries, and the right list holds the children of the group last tapped. Both
 * starting highlights come from SharePrefUtils. A group tap rebuilds the right adapter. A child
 * tap saves both positions, sends "group/child" to the caller's Handler as
 * INDUSTRY_SELECT_CALLBACK and closes the popup 500 ms later. The optional select-all row sends a
 * fixed text under the same what code. The owning Activity stays dimmed to 0.6 alpha until
 * dismissal restores it to 1.
 */
package cn.elnebex.lebronjiang.mivavex.activity.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.bean.IndustryBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;
import cn.elnebex.lebronjiang.mivavex.utils.SharePrefUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;

import java.util.List;

// 行业选择
public class IndustryPopWindow extends PopupWindow {

	/**
	 * Group name of the current top-level choice. It is written by a group tap and also by
	 * FirstIndustryAdapter.getView when it draws the highlighted row, so the stored group's name
	 * is known even if the user only taps the right list.
	 */
	String big_industry = "";
	String selected_industry = "";//最后选择的小类别

	/**
	 * Children of the group whose items are on the right. The right list's click handler indexes
	 * this array by row, so it must always be replaced together with secondIndustryAdapter.
	 */
	private String[] secondIndustryCategoryArray = null;

	// 用于获取listview的item位置
	int lastFirstCategoryPos = -1;
	/**
	 * The last* pair holds the positions read from preferences when the popup opened and is never
	 * changed afterwards; it lets the stored child highlight come back when the user returns to
	 * the stored group.
	 */
	int lastSecondCategoryPos = -1;
	/**
	 * The live pair is what applyPosToLocal persists; -1 equals no row index, so an adapter given
	 * -1 draws nothing as selected.
	 */
	int firstCategoryPos = -1;
	int secondCategoryPos = -1;

	private ListView industry_first_category_list;
	private ListView industry_second_category_list;

	private TextView industry_selectall;

	Activity activity;
	private Handler handler;
	View view;

	private SecondIndustryAdapter secondIndustryAdapter;
	private FirstIndustryAdapter firstIndustryAdapter;

	List<IndustryBean> list_data;

	public IndustryPopWindow(Activity activity, Handler handler, boolean hasAll) {

		super(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

		this.activity = activity;
		this.handler = handler;
		view = activity.getLayoutInflater().inflate(R.layout.popup_industry, null);// 获取到视图

		// 是否要全选
		if (!hasAll) {
			// Hiding the row is enough to disable select-all, because its click listener is still
			// attached in initData but a GONE view receives no taps.
			view.findViewById(R.id.industry_selectall).setVisibility(View.GONE);
		}

		// initViews must run first: initData reads the ListView and TextView fields it fills.
		initViews();
		initData();

		super.setContentView(view);

		// Every way of closing the popup (outside touch, child pick, select-all) goes through the
		// dismiss listener below, so the dim is always undone.
		WidgetUtils.setWindowBgAlpha(activity, 0.6f);
		
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				WidgetUtils.setWindowBgAlpha(IndustryPopWindow.this.activity, 1f);
			}
		});
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Focusable plus outside-touchable plus a non-null background lets the popup close on
		// outside touches and the back key; without a background drawable older platform versions
		// ignore outside touches.
		super.setFocusable(true);
		super.setOutsideTouchable(true);
		super.setBackgroundDrawable(new ColorDrawable());

		industry_first_category_list = (ListView) view.findViewById(R.id.industry_first_category_list);
		industry_second_category_list = (ListView) view.findViewById(R.id.industry_second_category_list);
		industry_selectall = (TextView) view.findViewById(R.id.industry_selectall);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The adapter and both click handlers read this same list object as
		// GlobalParams.industries.
		list_data = GlobalParams.industries;

		// The pref helper is bound to this activity before any getter, the same order
		// applyPosToLocal uses before its setters.
		SharePrefUtils.setSharedPref(activity);
		// The chained assignment makes the live and stored positions equal when the popup opens.
		firstCategoryPos = lastFirstCategoryPos = SharePrefUtils.getIndustryFirstCategory(activity);
		secondCategoryPos = lastSecondCategoryPos = SharePrefUtils.getIndustrySecondCategory(activity);

		// 填充第一个listview
		firstIndustryAdapter = new FirstIndustryAdapter(activity, list_data, lastFirstCategoryPos);
		industry_first_category_list.setAdapter(firstIndustryAdapter);

		// 填充第二个listview
		if (!ListUtils.isEmpty(list_data)) {
			// The right list starts with the stored group's children and highlights the stored
			// child; with no industry data it stays without an adapter.
			secondIndustryCategoryArray = list_data.get(lastFirstCategoryPos).getChildren();
			secondIndustryAdapter = new SecondIndustryAdapter(activity, secondIndustryCategoryArray,
					lastSecondCategoryPos);
			industry_second_category_list.setAdapter(secondIndustryAdapter);
		}

		// 给第一个listview添加监听
		industry_first_category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				secondIndustryCategoryArray = list_data.get(position).getChildren();
				firstIndustryAdapter.setItemClickPosition(position);

				big_industry = list_data.get(position).getGroup();

				firstCategoryPos = position;
				// Example: stored pair 2/5. Tapping group 2 restores child 5 as highlighted, while
				// tapping group 0 sets -1 so no child is marked.
				if (position == lastFirstCategoryPos) {
					secondCategoryPos = lastSecondCategoryPos;
				} else {
					secondCategoryPos = -1;
				}

				// A new adapter is built rather than calling setItemClickPosition, because the
				// backing array itself changes with the group.
				secondIndustryAdapter = new SecondIndustryAdapter(activity, secondIndustryCategoryArray,
						secondCategoryPos);
				industry_second_category_list.setAdapter(secondIndustryAdapter);
			}
		});

		// 给第二个listview添加监听
		industry_second_category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The check mark is redrawn before the delayed dismiss, so the user sees the pick
				// during the 500 ms.
				secondIndustryAdapter.setItemClickPosition(position);

				selected_industry = secondIndustryCategoryArray[position];

				secondCategoryPos = position;

				applyPosToLocal();// 更新position到本地，下次作为初始化位置

				// 同时通知使用本控件的activity更新显示
				Message message = new Message();
				// Example: group "A" and child "B" give the object "A/B". big_industry may come
				// from the highlighted row drawing rather than a tap.
				message.obj = big_industry + "/" + selected_industry;
				message.what = MainApplication.INDUSTRY_SELECT_CALLBACK;
				handler.sendMessage(message);

				// Dismissal is posted on the caller's Handler rather than done at once; dismiss
				// then fires the listener that restores full alpha.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						IndustryPopWindow.this.dismiss();

					}
				}, 500);
			}
		});

		// 设置全选监听
		industry_selectall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message message = new Message();
				// The what code is the same as a real pick, so only obj tells select-all apart
				// from a chosen path.
				message.obj = "选择全部";
				message.what = MainApplication.INDUSTRY_SELECT_CALLBACK;
				handler.sendMessage(message);
				IndustryPopWindow.this.dismiss();

			}
		});
	}

	/**
	 * Writes both positions and commits them together, so the stored group and child always belong
	 * to the same pick; the last* fields are not refreshed because the popup closes right after.
	 */
	private void applyPosToLocal() {
		SharePrefUtils.setSharedPref(activity);
		SharePrefUtils.setIndustryFirstCategory(firstCategoryPos);
		SharePrefUtils.setIndustrySecondCategory(secondCategoryPos);
		SharePrefUtils.commit();
	}

	/**
	 * 二级适配器
	 */
	class SecondIndustryAdapter extends BaseAdapter {
		private String[] secondIndustryList = null;
		/**
		 * Stays 0 when the two-argument constructor is used, which highlights the first row.
		 */
		private int itemClickPosition = 0;
		private Context mContext;

		public SecondIndustryAdapter(Context context, String[] list) {
			this.secondIndustryList = list;
			this.mContext = context;
		}

		public SecondIndustryAdapter(Context context, String[] list, int pos) {
			this.mContext = context;
			this.secondIndustryList = list;
			this.itemClickPosition = pos;
		}

		@Override
		public int getCount() {

			// A null or empty child array yields zero rows instead of failing.
			return (secondIndustryList != null && secondIndustryList.length > 0) ? secondIndustryList.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return secondIndustryList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new view and holder are inflated only when none is passed in,
			// otherwise the holder stored as the tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.dialog_personcenter_industry_second_item, null);
				holder.dialog_personcenter_area_title = (TextView) convertView
						.findViewById(R.id.dialog_personcenter_area_title);
				holder.dialog_personcenter_area_cb = (ImageView) convertView
						.findViewById(R.id.dialog_personcenter_area_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The icon is always shown; only its image switches between the selected and
			// unselected drawables below.
			holder.dialog_personcenter_area_cb.setVisibility(View.VISIBLE);

			String secondIndustryName = secondIndustryList[position];

			if (position == itemClickPosition) {
				// 选中项：选中背景和选中图标
				holder.dialog_personcenter_area_title.setBackgroundResource(R.color.industry_select_color);
				holder.dialog_personcenter_area_cb.setImageResource(R.drawable.icon_selected);
			} else {
				// 非选中项：未选中背景和未选中图标
				holder.dialog_personcenter_area_title.setBackgroundResource(R.color.industry_unselect_color);
				holder.dialog_personcenter_area_cb.setImageResource(R.drawable.icon_select);
			}

			holder.dialog_personcenter_area_title.setText(secondIndustryName);

			return convertView;
		}

		/**
		 * notifyDataSetChanged redraws every visible row, so the old highlight is cleared as the
		 * new one is drawn.
		 */
		public void setItemClickPosition(int itemClickPosition) {
			this.itemClickPosition = itemClickPosition;
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		TextView dialog_personcenter_area_title;

		ImageView dialog_personcenter_area_cb;
	}

	/**
	 * 第一个类别适配器
	 */
	class FirstIndustryAdapter extends BaseAdapter {
		private List<IndustryBean> firstIndustryList = null;
		/**
		 * Stays 0 with the two-argument constructor, so the first group is highlighted.
		 */
		private int itemClickPosition = 0;
		private Context mContext;

		public FirstIndustryAdapter(Context context, List<IndustryBean> list) {
			this.firstIndustryList = list;
			this.mContext = context;
		}

		public FirstIndustryAdapter(Context context, List<IndustryBean> list, int pos) {
			this.mContext = context;
			this.firstIndustryList = list;
			this.itemClickPosition = pos;
		}

		@Override
		public int getCount() {

			// A null or empty list yields zero rows.
			return ListUtils.isEmpty(firstIndustryList) ? 0 : firstIndustryList.size();
		}

		@Override
		public Object getItem(int position) {
			return firstIndustryList.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FirstViewHolder holder;
			if (convertView == null) {
				holder = new FirstViewHolder();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.dialog_personcenter_industry_first_item, null);

				holder.dialog_personcenter_area_title = (TextView) convertView
						.findViewById(R.id.dialog_personcenter_area_title);
				holder.dialog_personcenter_area_index = convertView.findViewById(R.id.dialog_personcenter_area_index);
				convertView.setTag(holder);
			} else {
				holder = (FirstViewHolder) convertView.getTag();
			}

			IndustryBean industryBean = firstIndustryList.get(position);

			// The background is reset on every bind because recycled rows may carry an earlier
			// state.
			holder.dialog_personcenter_area_title.setBackgroundResource(R.color.bg_base_white);

			// Drawing the highlighted row also writes the outer big_industry, so the group name
			// follows whichever row is marked selected.
			if (position == itemClickPosition) {
				// 选中项：显示指示条并高亮文字
				big_industry = industryBean.getGroup();

				holder.dialog_personcenter_area_index.setVisibility(View.VISIBLE);
				holder.dialog_personcenter_area_title.setVisibility(View.VISIBLE);
				holder.dialog_personcenter_area_title.setTextColor(activity.getResources().getColor(
						R.color.industry_blue_highlight));
			} else {
				// 非选中项：隐藏指示条
				holder.dialog_personcenter_area_index.setVisibility(View.GONE);
				holder.dialog_personcenter_area_title.setTextColor(activity.getResources().getColor(
						R.color.industry_blue_light));
			}
			holder.dialog_personcenter_area_title.setText(industryBean.getGroup());

			return convertView;
		}

		/**
		 * Redraws the whole list so only the newly tapped group shows the indicator and highlight
		 * color.
		 */
		public void setItemClickPosition(int itemClickPosition) {
			this.itemClickPosition = itemClickPosition;
			notifyDataSetChanged();
		}
	}

	class FirstViewHolder {
		TextView dialog_personcenter_area_title;

		// 选中时显示的指示视图
		View dialog_personcenter_area_index;
	}
}
