/*
 * Builds a city picker with three ways to choose: a grid of hot-city tiles inflated from a fixed
 * array, a list of every city backed by the shared GlobalParams.cities list, and a GPS row. Each
 * tap stores the chosen name in selected_city and then calls finish. The overridden finish turns
 * that stored name into the activity result, so every selection path must set selected_city before
 * it finishes.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.CityBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;

import com.Mivavex.R;

import java.util.List;

/**
 * Lets the user pick a city and returns it as the "currentAddr" extra with RESULT_OK. Closing without a
 * pick never calls setResult, so the caller gets the default cancelled result with no data.
 */
public class CityListActivity extends Activity {

	GridLayout gridHotCities;
	ListView listIndices;
	ListView listCities;

	LinearLayout btnClose;
	LinearLayout btnSearch;
	EditText edtSearch;

	LinearLayout viewGps;
	TextView txtGpsCity;

	List<CityBean> list_data;

	/**
	 * Null until a tile, list row or GPS row is tapped; finish checks it to decide whether any
	 * result is set.
	 */
	String selected_city;

	View view;// 系统布局整体

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		initViews();
		initData();
	}

	private void initViews() {
		// Moving initial focus to the decor view keeps it off the input field, and
		// SOFT_INPUT_ADJUST_NOTHING stops the layout from resizing when the keyboard opens.
		view = getWindow().getDecorView();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING); // 软键盘弹出时不调整布局
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		btnClose = (LinearLayout) findViewById(R.id.btn_close);
		edtSearch = (EditText) findViewById(R.id.input_search);
		btnSearch = (LinearLayout) findViewById(R.id.btn_search);
		listIndices = (ListView) findViewById(R.id.list_indices);
		listCities = (ListView) findViewById(R.id.list_cities);
		// The header is added here, before initData calls setAdapter, because older Android
		// versions reject addHeaderView once an adapter is set.
		listCities.addHeaderView(getLayoutInflater().inflate(
				R.layout.city_list_header, null));
		viewGps = (LinearLayout) findViewById(R.id.gps);
		txtGpsCity = (TextView) findViewById(R.id.txt_gps_city);
		gridHotCities = (GridLayout) findViewById(R.id.grid_hot_cities);

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		viewGps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the label's current text as it stands, without checking that it names a
				// city.
				selected_city = txtGpsCity.getText().toString();
				finish();
			}
		});
	}

	private void initData() {

		String[] hot_cities = { "上海", "广州", "深圳", "重庆", "杭州", "武汉" };
		// In search mode an extra first tile is placed before the six cities; tapping it returns
		// its literal text as currentAddr, like any other tile.
		if (getIntent().getBooleanExtra("searchMode", false)) {
			hot_cities = new String[] { "选择全部", "上海", "广州", "深圳", "重庆", "杭州", "武汉" };
		}

		for (String hot_city : hot_cities) {
			LinearLayout city = (LinearLayout) getLayoutInflater().inflate(
					R.layout.hot_city_item, null);
			// Kept final so the click listener reads the label text at the moment of the tap.
			final TextView txtCity = (TextView) city
					.findViewById(R.id.txt_city);
			txtCity.setText(hot_city);
			city.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selected_city = txtCity.getText().toString();
					finish();
				}
			});
			gridHotCities.addView(city);
		}

		// list_data refers to the same list object as GlobalParams.cities, so the adapter is built
		// over the global list itself.
		list_data = GlobalParams.cities;

		listCities.setAdapter(getListViewAdapter());
	}

	@Override
	public void finish() {
		if (selected_city != null) {
			Intent intent = new Intent();
			intent.putExtra("currentAddr", selected_city);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	private CommonAdapter<CityBean> getListViewAdapter() {
		return new CommonAdapter<CityBean>(CityListActivity.this, list_data,
				R.layout.city_list_city_item) {
			@Override
			public void convert(ViewHolder helper, final CityBean item) {
				helper.setText(R.id.txt_title, item.getName());
				helper.getConvertView().setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								selected_city = item.getName();
								finish();
							}
						});
			}
		};
	}
}
