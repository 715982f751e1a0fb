/*
 * Shows a searchable list of user profiles. On start it fetches one user into a recommendation
 * list. A search built from the chosen city, the chosen industry and the typed text replaces that
 * list with the server's results. The city comes back from a picker activity through
 * onActivityResult, and the industry arrives either there or as a message to InnerHandler. The
 * field list_data is what each new adapter reads, so every path first points it at the
 * recommendation or result list and then calls getListViewAdapter.
 */
package cn.elnebex.lebronjiang.mivavex.activity.secondary.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.ImageDownloaderNew;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ImageUtils;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;
import cn.elnebex.lebronjiang.mivavex.utils.WidgetUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchActivity extends Activity {
	View view;
	LinearLayout btnBack;
	EditText edtSearch;
	LinearLayout btnCity, btnIndustry, btnSearch;
	TextView txtCity, txtIndustry;
	InnerHandler handler;
	TextView txtResNum;
	TextView txt_result_clear;
	TextView txt_recommend;
	ListView listView;
	/**
	 * Whatever list getListViewAdapter will bind. It is reassigned, never filled in place: after a
	 * clear it is the same object as recommend_list, and after a search it is the parsed result
	 * list.
	 */
	ArrayList<UserInfoBean> list_data = new ArrayList<UserInfoBean>();
	/**
	 * Filled by initInfo, one user per successful response, and shown again whenever the clear
	 * control is used.
	 */
	ArrayList<UserInfoBean> recommend_list = new ArrayList<UserInfoBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// initViews has to run first, because every view field used below stays null until it
		// assigns them.
		initViews();
		// Start in recommendation mode: the recommendation heading is shown and the result bar
		// with its count and clear control is hidden.
		txt_recommend.setVisibility(View.VISIBLE);
		findViewById(R.id.res_search_result).setVisibility(View.GONE);
		initInfo();
	}

	/**
	 * Last user returned by initInfo; the same object is also appended to recommend_list.
	 */
	UserInfoBean info;

	private void initViews() {
		view = getWindow().getDecorView();
		// Must exist before the industry button listener is built further down, because that
		// listener receives this handler value when it is created, not when it is clicked.
		handler = new InnerHandler(this);
		btnBack = (LinearLayout) findViewById(R.id.btn_back);
		btnCity = (LinearLayout) findViewById(R.id.btn_city);
		btnIndustry = (LinearLayout) findViewById(R.id.btn_industry);
		btnSearch = (LinearLayout) findViewById(R.id.btn_search);
		txtCity = (TextView) findViewById(R.id.txt_city);
		txtIndustry = (TextView) findViewById(R.id.txt_industry);
		edtSearch = (EditText) findViewById(R.id.input_search);
		txtResNum = (TextView) findViewById(R.id.txt_result_num);
		txt_result_clear = (TextView) findViewById(R.id.txt_result_clear);
		txt_recommend = (TextView) findViewById(R.id.txt_recommend);
		listView = (ListView) findViewById(R.id.list);
		txt_result_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If no recommendation has loaded yet, only the headings switch and the adapter
				// from the last search stays on the list.
				findViewById(R.id.res_search_result).setVisibility(View.GONE);
				txt_recommend.setVisibility(View.VISIBLE);
				if (!ListUtils.isEmpty(recommend_list)) {
					list_data = recommend_list;
					listView.setAdapter(getListViewAdapter());
				}
			}
		});
		btnBack.setOnClickListener(SecondaryListeners
				.getBackListener(SearchActivity.this));
		btnCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen city returns in onActivityResult under CITY_LIST_REQUEST as the
				// currentAddr extra.
				Intent intent = new Intent(SearchActivity.this, CityListActivity.class);
				intent.putExtra("searchMode", true);
				startActivityForResult(intent, MainApplication.CITY_LIST_REQUEST);
			}
		});
		// The true flag is forwarded to IndustryPopWindow. InnerHandler handles the
		// INDUSTRY_SELECT_CALLBACK message by writing its text into txtIndustry.
		btnIndustry.setOnClickListener(SecondaryListeners
				.getIndustryListListener(SearchActivity.this, handler, true));
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search();
			}
		});
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Returning true for every action id means the editor consumes all IME actions,
				// while only the search action starts a query.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
				}
				return true;
			}
		});
	}

	private void testData() {
		recommend_list.clear();
		for (int i = 0; i < 6; i++) {
			UserInfoBean infoBean = new UserInfoBean();
			infoBean.setCity("上海市");
			infoBean.setCompany("某某科技");
			infoBean.setIndustry("IT");
			infoBean.setMyrole(1);
			infoBean.setConsultant("2");
			infoBean.setTags("123");
			infoBean.setStarnum(5);
			infoBean.setRpid("a0000a");
			recommend_list.add(infoBean);
		}
		list_data = recommend_list;
		txt_recommend.setVisibility(View.VISIBLE);
		findViewById(R.id.res_search_result).setVisibility(View.GONE);
		listView.setAdapter(getListViewAdapter());
	}

	private void getRecommendList(){
	}

	private void initInfo() {
		String tarpid = "a00001";
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget.user.visit");
		interaction.setrequstData("tarpid", tarpid);
		// GlobalParams.me is dereferenced without a check, so it must already be set when this
		// activity starts.
		interaction.setrequstData("rpid", GlobalParams.me.getRpid());
		interaction.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Any ret other than 0 leaves the list as it is. The response is parsed twice,
				// once for ret and once as the user itself.
				int ret = JSON.parseObject(responseInfo.result).getIntValue("ret");
				if (ret == 0) {
					info = JSON.parseObject(responseInfo.result,UserInfoBean.class);
					// Appends rather than replaces, so each successful response adds one more row.
					recommend_list.add(info);
					list_data = recommend_list;
					txt_recommend.setVisibility(View.VISIBLE);
					findViewById(R.id.res_search_result).setVisibility(View.GONE);
					listView.setAdapter(getListViewAdapter());
				}
			}
		});
	}

	private void search() {
		String city = txtCity.getText().toString();
		String industry = txtIndustry.getText().toString();
		String condition = edtSearch.getText().toString();
		// No request is sent when city and industry still hold the two literals checked here and
		// no text was typed. For example, a picked city with the industry unchanged and an empty
		// condition still searches, sending only the city parameter.
		if (city.equals("区域") && industry.equals("行业") && condition.equals("")) {
			//do nothing
		} else {
			boolean hasCity = true;
			boolean hasIndustry = true;
			// The select-all choice counts as no filter, so that parameter is left out just as
			// when nothing was picked.
			if("选择全部".equals(city)){
				hasCity = false;
			}
			if("选择全部".equals(industry)){
				hasIndustry = false;
			}
			//hide soft input
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden before the request so the list is not covered when results
			// arrive.
			imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
			NetworkInteraction interaction = new NetworkInteraction();
			interaction.setURl("msget.search.users");
			// Each parameter is added only when set: city and industry must differ both from their
			// unchanged literal and from the select-all choice, and condition only needs to be
			// non-empty.
			if (!city.equals("区域") && hasCity) {
				interaction.setrequstData("city", city);
			}
			if (!industry.equals("行业") && hasIndustry) {
				interaction.setrequstData("industry", industry);
			}
			if (!condition.equals("")) {
				interaction.setrequstData("condition", condition);
			}
			interaction.sendGetRequest(new NetworkCallback<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					JSONObject jObj = JSON.parseObject(responseInfo.result);
					int ret = jObj.getIntValue("ret");
					if (ret == 0) {
						// list_data now points at the parsed results while recommend_list is left
						// untouched, which is what lets the clear control restore it.
						list_data = (ArrayList<UserInfoBean>) JSON.parseArray(jObj.getString("result"), UserInfoBean.class);
						findViewById(R.id.res_search_result).setVisibility(View.VISIBLE);
						txt_recommend.setVisibility(View.GONE);
						// Must follow the reassignment above, since it reads the size of
						// list_data.
						showResTip();
						listView.setAdapter(getListViewAdapter());
					}
				}
			});
		}
	}

	private CommonAdapter<UserInfoBean> getListViewAdapter(){
		// Binds the list_data reference current at this call. A later reassignment of the field
		// needs a new adapter, which is why every path calls this method again.
		return new CommonAdapter<UserInfoBean>(SearchActivity.this, list_data, R.layout.user_info_item) {
			@Override
			public void convert(final ViewHolder helper, UserInfoBean item) {
				// The download returns later and writes into this row's view, merging the portrait
				// with the round shape drawable, unless the row shows another user by then.
				helper.getConvertView().setTag(R.id.img_portrait, item);
				ImageDownloaderNew.downloadImage(item.getPortrait(), new ImageDownloaderNew.onImageLoaderListener() {
					@Override
					public void onImageLoader(Bitmap bitmap) {
						if (helper.getConvertView().getTag(R.id.img_portrait) != item) return; // the row now shows another user
						((ImageView) helper.getView(R.id.img_portrait)).setImageBitmap(ImageUtils.IntegrateTwoImages(BitmapFactory.decodeResource(getResources(), R.drawable.img_portrait_shape), bitmap));
					}
				});
				// Any value other than "0" gets the normal frame; "0" keeps the layout's frame.
				if (!item.isConsultant().equals("0")) {
					helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_normal);
				} else {
					helper.setImageResource(R.id.img_portrait_frame, R.drawable.img_portrait_frame_consultant);
				}
				helper.setText(R.id.txt_name, item.getUsername());
				// The auth icon shows only when isAuthenticated is exactly "2"; every other value
				// hides it.
				if (!item.isAuthenticated().equals("2")) {
					helper.getView(R.id.icon_auth).setVisibility(View.GONE);
				} else {
					helper.getView(R.id.icon_auth).setVisibility(View.VISIBLE);
				}
				helper.setText(R.id.txt_job, "<" + item.getJob() + ">");
				helper.setText(R.id.txt_city, item.getCity());
				helper.setText(R.id.txt_industry, item.getIndustry());
				// Concatenating with an empty string turns the value into text for setText.
				helper.setText(R.id.txt_rp_value, "" + item.getRpvalue());
				helper.setText(R.id.txt_company, item.getCompany());
				LinearLayout layout_stars = ((LinearLayout) helper.getView(R.id.layout_stars));
				// Stars from index starnum onward are hidden. For example, starnum 3 with 5 star
				// views shows indexes 0 to 2 and hides 3 and 4. A starnum at or above the child
				// count hides none.
				for (int i = 0; i < layout_stars.getChildCount(); i++) {
					layout_stars.getChildAt(i).setVisibility(i < item.getStarnum() ? View.VISIBLE : View.INVISIBLE);
				}
				LinearLayout tagsView = (LinearLayout) helper.getView(R.id.tags);
				String[] tags;
				// An empty tags string gives zero tags; otherwise the text is split on commas, so
				// "1,3" gives tags 1 and 3.
				if (item.getTags().equals("")) {
					tags = new String[0];
				} else {
					tags = item.getTags().split(",");
				}
				// Exactly five tag slots are set in order, so the tags layout needs at least five
				// children and tags past the fifth are dropped. With "1,3", children 0 and 1 get
				// the icon_tag_1 and icon_tag_3 images and children 2 to 4 are gone.
				for (int i = 0; i < 5; i++) {
					if (i < tags.length) {
						WidgetUtils.setImageResource(SearchActivity.this, tagsView.getChildAt(i), "icon_tag_" + tags[i]);
						tagsView.getChildAt(i).setVisibility(View.VISIBLE);
					} else {
						tagsView.getChildAt(i).setVisibility(View.GONE);
					}
				}
				helper.setText(R.id.txt_signature, item.getSignature());
				// Carries the row's rpid as the only extra for the profile screen opened on click.
				final Bundle bundle = new Bundle();
				bundle.putString("rpid", item.getRpid());
				// Without a signed-in user, no click listener is set for this row here.
				if (GlobalParams.me != null) {
					boolean isMine = false;
					// A row for the signed-in user's own rpid opens My2Activity; any other rpid
					// opens Ta2Activity.
					if (GlobalParams.me.getRpid().equals(item.getRpid())) {
						isMine = true;
					}
					if (!isMine) {
						helper.getConvertView().setOnClickListener(SecondaryListeners.getSecondaryListener(SearchActivity.this, Ta2Activity.class, bundle));
					} else {
						helper.getConvertView().setOnClickListener(SecondaryListeners.getSecondaryListener(SearchActivity.this, My2Activity.class, bundle));
					}
				}
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker changes nothing. With RESULT_OK the returned intent is read without a
		// null check.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case MainApplication.CITY_LIST_REQUEST: {
					String city = data.getStringExtra("currentAddr");
					txtCity.setText(city);
					break;
				}
				// Industry can also arrive this way, besides the InnerHandler message path.
				case MainApplication.INDUSTRY_LIST_REQUEST:
					String industry = data.getStringExtra("industry");
					txtIndustry.setText(industry);
					break;
				default:
					break;
			}
		}
	}

	private void showResTip() {
		// Shows the size of the current list_data, so a response with 12 users displays 12.
		txtResNum.setText(String.format("%d", list_data.size()));
	}

	/**
	 * 内部消息处理
	 */
	final class InnerHandler extends Handler {
		/**
		 * Held weakly, so a pending message does not keep the activity reachable through this
		 * field.
		 */
		WeakReference<SearchActivity> wk;

		InnerHandler(SearchActivity activity) {
			this.wk = new WeakReference<SearchActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SearchActivity activity = wk.get();
			// Only INDUSTRY_SELECT_CALLBACK is handled, and its obj must be a String; other
			// message codes are ignored.
			switch (msg.what) {
				case MainApplication.INDUSTRY_SELECT_CALLBACK:
					txtIndustry.setText((String) msg.obj);
					break;
				default:
					break;
			}
		}
	}
}
