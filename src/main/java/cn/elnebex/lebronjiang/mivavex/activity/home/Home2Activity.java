/*
 * Shows a home screen with two tabs, nearby users and dynamic posts, in one pull-to-refresh list
 * whose rows are copied from the list kept for the tab on screen. Loads go through HomeHandler
 * messages (first load, refresh, more, delete, reply). These set the page counter and call
 * getAround or getDynamic. Their network callbacks fill around_list_data or dynamic_list_data and
 * call updateAdapter, which copies into list_data only when that tab is current. Above the list
 * are two header views, an ad pager with dot indicator and a tab bar. A floating copy of the tab
 * bar appears once the headers scroll away. A broadcast and a stored preference flag drive the
 * new-dynamic dot on the tab.
 */
package cn.elnebex.lebronjiang.mivavex.activity.home;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.DynamicDetailActivity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.My2Activity;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.person.Ta2Activity;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.DynamicItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.custom.ReplyInfo;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.hailong.AutomaticViewPage;
import cn.elnebex.lebronjiang.mivavex.hailong.StringUtils;
import cn.elnebex.lebronjiang.mivavex.hailong.SystemRecentEventsActivity;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;
import cn.elnebex.lebronjiang.mivavex.utils.SharePrefUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页 周边：data:list_data 动态dynamic
 */
public class Home2Activity extends Fragment{
	View view;
	Activity activity;
	
	MainApplication app;
	HomeHandler homeHandler;
	PullToRefreshListView refreshListView;
	ListView listView;
	
	/**
	 * Selected tab: 0 is nearby, 1 is dynamic. It decides which per-tab list is mirrored into
	 * list_data and which message a pull gesture sends.
	 */
	int current_index;
	/**
	 * Index of the ad page whose dot is drawn as selected; it starts at 0 to match the dot
	 * selected in initAd.
	 */
	int current_ad_index;
	
	BaseAdapter listAdapter;
	/**
	 * Rows the adapter draws. Depending on the tab they are UserInfoBean or DynamicItemBean
	 * objects, copied from the per-tab list.
	 */
	List<Object> list_data;
	/**
	 * Last page parsed from a nearby response. around_list_data is the accumulated list for that
	 * tab.
	 */
	List<UserInfoBean> around_data;
	List<UserInfoBean> around_list_data;
	/**
	 * Last page parsed from a dynamic response. dynamic_list_data accumulates pages across
	 * load-more.
	 */
	List<DynamicItemBean> dynamic_data;
	List<DynamicItemBean> dynamic_list_data;
	
	AutomaticViewPage viewPager;
	LinearLayout viewSwitcher;
	List<View> viewAds;
	AutoScrollHandler handler;
	
	LinearLayout tabBar;
	RelativeLayout tabAround;
	RelativeLayout tabDynamic;
	
	LinearLayout suspBar;
	RelativeLayout suspAround;
	RelativeLayout suspDynamic;
	/**
	 * Page number sent as pageIndex on the nearby request. Load and refresh reset it to 1, and
	 * more increments it before the request.
	 */
	int pageIndex = 1;
	/**
	 * Same role as pageIndex, but for the dynamic request.
	 */
	int dynamicPageIndex = 1;
	/**
	 * Dot view found in the fragment's root layout. img_dynamic_dot_real is the one inside the
	 * list's tab bar header, and the two are always shown or hidden together.
	 */
	View img_dynamic_dot;
	View img_dynamic_dot_real;
	/**
	 * Set when a new dynamic has been flagged, by broadcast or by the stored preference. The next
	 * switch to the dynamic tab then empties the list so it reloads.
	 */
	boolean comeit = false;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		activity = this.getActivity();
		view = inflater.inflate(R.layout.activity_home2, container, false);
		//注册接收动态监听
		IntentFilter intentFilter = new IntentFilter();
		// Only broadcasts with exactly this action string reach the receiver below.
		intentFilter.addAction("com.mivavex.type.dynamic");
		Log.d("hailong111", " AAAAA ");
		// Registered here and unregistered in onDestroy, so each created view pairs one register
		// with one unregister.
		this.getActivity().registerReceiver(receiver,intentFilter);
	    
		// The handler must exist before initData, which posts AROUND_LOAD to it. The views must exist
		// before initData too, since it sets the list adapter.
		initMsgHandler();
		initViews();
		initData();
		return view;
	}
	
	
	/**
	 * On the dynamic action, records the flag both in comeit and in shared preferences. initViews
	 * reads the preference back, so the dot survives a restart. Both dots are then shown.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context mcontext, Intent intent) {
			String action = intent.getAction();
			if("com.mivavex.type.dynamic".equals(action)){
				Log.d("hailong110", " dynamic ");
				comeit = true;
				SharePrefUtils.setSharedPref(mcontext);
				SharePrefUtils.setDynamic(true);
				SharePrefUtils.commit();
				Log.d("hailong110", " BBBBB ");
					img_dynamic_dot.setVisibility(View.VISIBLE);
					img_dynamic_dot_real.setVisibility(View.VISIBLE);
		    }
		}//onReceiver(Context mcontext, Intent intent)
	}; 
	
	
	@Override
    public void onResume() {
    	super.onResume();
    	Log.d("hailong111", " onResume ");
    	// The flag is only cleared here; no reload follows from it.
    	if(DynamicDetailActivity.TAB_HMOE_DYNAMIC_CHANGE){
    		DynamicDetailActivity.TAB_HMOE_DYNAMIC_CHANGE = false;
    	}
    	// Reloads only while the dynamic tab shows. On the nearby tab the flags stay set, and
    	// Ta2Activity.DYNAMIC_FRESH then empties the list on the next dynamic tab click.
    	if(Ta2Activity.DYNAMIC_FRESH && current_index == 1){
        	refreshList();
    	}
    	if((My2Activity.DYNAMIC_CHANGED || Ta2Activity.DYNAMIC_CHANGED) && current_index == 1){
    		refreshList();
    	}
	}

	private void refreshList(){
		// current_index is set to 0 first because the tab click handler only acts when it moves
		// from 0 to 1. With the list emptied, that click makes a fresh first load (DYNAMIC_LOAD).
		current_index = 0;
        dynamic_list_data.clear();
        tabDynamic.performClick();
        
        // Flags are reset after the reload so the next onResume does not reload again.
        My2Activity.DYNAMIC_CHANGED = false;
        Ta2Activity.DYNAMIC_CHANGED = false;
        Ta2Activity.DYNAMIC_FRESH = false;
	}
	  @Override   
	    public void onHiddenChanged(boolean hidden) {   
		  super.onHiddenChanged(hidden);  
		  Log.d("hailong111", " onHiddenChanged hidden " + hidden + " current_index " + current_index);
		  // Each time the fragment is shown again, the current tab reloads from page 1. For
		  // example, on the dynamic tab DYNAMIC_LOAD resets dynamicPageIndex to 1 and replaces the
		  // list.
		  if(!hidden){
			  if(current_index == 0){
				  homeHandler.sendEmptyMessage(MainApplication.AROUND_LOAD);
			  }else{
				  homeHandler.sendEmptyMessage(MainApplication.DYNAMIC_LOAD);
			  }
		  }
	    }   
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreateView.
		this.getActivity().unregisterReceiver(receiver);
	}
	
	/**
	 * @Description: 初始化消息类：处理与后台的交周边户
	 */
	private void initMsgHandler(){
		app = (MainApplication) this.activity.getApplication();
		homeHandler = new HomeHandler(Home2Activity.this);
		// Other screens reach this fragment through the application's handler, using messages
		// DYNAMIC_DELETE and DYNAMIC_REPLY.
		app.setHomeHandler(homeHandler);
	}
	
	
	/**
	 * @Description：初始化界面: 广告、标签、监听
	 */
	private void initViews(){
		img_dynamic_dot = view.findViewById(R.id.img_dynamic_dot);
        SharePrefUtils.setSharedPref(this.getActivity());
		// The stored flag restores the dot after the app restarts.
		comeit = SharePrefUtils.getDynamic(this.getActivity());
		img_dynamic_dot.setVisibility(comeit ? View.VISIBLE : View.INVISIBLE);
		
		//主列表
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.list);
		// Headers, adapter and selection all go on this inner ListView, not on the pull-to-refresh
		// wrapper.
		listView = refreshListView.getRefreshableView();
		listView.setSelector(android.R.color.transparent);
		listView.setHeaderDividersEnabled(false);
		refreshListView.setOnScrollListener(getOnScrollListener());
		
		// BOTH enables pulling down, which calls onPullDownToRefresh, and pulling up, which calls
		// onPullUpToRefresh.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");//setPullLabel()手放下前的文字显示
		refreshListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新...");//setRefreshingLabel()手放下后，显示刷新时的文字
		refreshListView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新...");//setReleaseLabel()当超过设置的距离时，手还没有放开时的文字显示
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");
	    refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
	    refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载...");
	    refreshListView.setOnRefreshListener(getOnRefreshListener());

	    initAd();
		initTabs();
	}//initViews
	
	/**
	 * @Description:初始化广告
	 */
	private void initAd(){
		// Inflated with no parent, so AbsListView layout params are set by hand before it becomes
		// a list header.
		LinearLayout header = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_ad, null);
		viewPager = (AutomaticViewPage) header.findViewById(R.id.ad_pager);
		viewSwitcher = (LinearLayout) header.findViewById(R.id.ad_switcher);
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(params);
		// The ad block becomes the first header; initTabs adds the tab bar after it, and onScroll
		// relies on the tab bar being the last header.
		listView.addHeaderView(header);
		//广告图片数量 
		viewAds = new ArrayList<View>();
		// Three fixed ad images. The number of dots built below follows viewAds.size().
		ImageView adImage = new ImageView(activity);
		adImage.setImageResource(R.drawable.img_ad_01);
		adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		adImage.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		viewAds.add(adImage);
		ImageView adImage1 = new ImageView(activity);
		adImage1.setImageResource(R.drawable.img_ad_02);
		adImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
		adImage1.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		viewAds.add(adImage1);
		ImageView adImage2 = new ImageView(activity);
		adImage2.setImageResource(R.drawable.img_ad_03);
		adImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
		adImage2.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		viewAds.add(adImage2);

		viewPager.setAdapter(getPagerAdapter());
		viewPager.addOnPageChangeListener(getPageChangeListener());
		
		// The handler keeps the fragment only through a weak reference.
		handler = new AutoScrollHandler(new WeakReference<Home2Activity>(this));

		// One dot per ad, with 6 pixel side margins.
		for (int i = 0; i < viewAds.size(); i++) {
			ImageView v = new ImageView(activity);
			v.setImageResource(R.drawable.img_ad_switcher_dot);
			
			android.widget.LinearLayout.LayoutParams dotparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			dotparams.setMargins(6, 0, 6, 0);
			v.setLayoutParams(dotparams);
			viewSwitcher.addView(v);
		}
		 ((ImageView) viewSwitcher.getChildAt(0)).setImageResource(R.drawable.img_ad_switcher_dot_selected);
	}
	
	/**
	 * @Description:初始化标签 周边Or动态
	 */
	private void initTabs(){
		tabBar = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.home_tab_bar, null);
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		tabBar.setLayoutParams(params);
		// Second header, so it scrolls with the list above the items.
		listView.addHeaderView(tabBar);
		tabAround = (RelativeLayout) tabBar.findViewById(R.id.tab_around);
		tabDynamic = (RelativeLayout) tabBar.findViewById(R.id.tab_dynamic);
		// Uses the same id as the root's dot, but is looked up inside the tab bar, so it is a
		// separate view.
		img_dynamic_dot_real = tabBar.findViewById(R.id.img_dynamic_dot);
		
		SharePrefUtils.setSharedPref(this.getActivity());
		comeit = SharePrefUtils.getDynamic(this.getActivity());
		img_dynamic_dot_real.setVisibility(comeit ? View.VISIBLE : View.INVISIBLE);
		
		// The floating bar sits in the root layout outside the list and reuses the tab ids. The
		// click listener tells tabs apart only by id.
		suspBar = (LinearLayout) view.findViewById(R.id.susp_bar);
		suspAround = (RelativeLayout) suspBar.findViewById(R.id.tab_around);
		suspDynamic = (RelativeLayout) suspBar.findViewById(R.id.tab_dynamic);
		
		// Both bars get listeners with the same behaviour, keyed on the view id and current_index.
		tabAround.setOnClickListener(getTabOnClickListener());
		tabDynamic.setOnClickListener(getTabOnClickListener());
		suspAround.setOnClickListener(getTabOnClickListener());
		suspDynamic.setOnClickListener(getTabOnClickListener());
		
		//默认选中周边Tab
		current_index = 0;
		tabAround.setSelected(true);
		suspAround.setSelected(true);
		// Hidden until onScroll sees the tab bar reach the top.
		suspBar.setVisibility(View.GONE);
	}
	
	/**
	 * @Description:初始化周边、动态数据
	 */
	private void initData(){
		// The lists are created before the adapter is set, since getCount reads list_data.
		list_data = new ArrayList<Object>();
		around_list_data = new ArrayList<UserInfoBean>();
		dynamic_list_data = new ArrayList<DynamicItemBean>();
		
		listAdapter = getListAdapter();
		listView.setAdapter(listAdapter);
		
		
		homeHandler.sendEmptyMessage(MainApplication.AROUND_LOAD);//默认显示周边
	}
	
	/**
	 * Requests one page of nearby users for the current pageIndex, sending the logged-in rpid or
	 * an empty string. On ret 0 it parses data.list. For load and refresh the page goes through
	 * copyList into around_list_data; for more it is appended. Then updateAdapter(0) shows it only
	 * if the nearby tab is current.
	 */
	private void getAround(final int msg,String rpid,int farest){
		NetworkInteraction interaction=new NetworkInteraction();
		interaction.setURl("msget/base/nearby");
		interaction.setrequstData("rpid",rpid);
		interaction.setrequstData("pageIndex",pageIndex+"");
		interaction.sendGetRequest(new NetworkCallback<String>(){
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				JSONObject jObj = JSON.parseObject(responseInfo.result);
				// Any ret other than 0 leaves every list untouched and only ends this tab's pull.
				if(jObj.getIntValue("ret")==0){
					around_data = JSON.parseArray(jObj.getJSONObject("data").getJSONArray("list").toJSONString(),UserInfoBean.class);//将获取的用户列表转换成用户实体
					LogUtils.e("userinfo-----------------------------" + around_data);
					switch(msg){
					case MainApplication.AROUND_LOAD://全刷
						CommonMethods.copyList(around_data, around_list_data);
						updateAdapter(0);
						break;
					case MainApplication.AROUND_REFRESH://刷新
						CommonMethods.copyList(around_data, around_list_data);
						updateAdapter(0);
						break;
					case MainApplication.AROUND_MORE://加载
						around_list_data.addAll(around_data);
						updateAdapter(0);
						break;	
					}
				}else if(current_index == 0 && refreshListView.isRefreshing()){
					refreshListView.onRefreshComplete();
				}
			}
		});
	}
	

	/**
	 * Same flow as getAround, for the dynamic request with dynamicPageIndex. Here the list is read
	 * from a top-level dynamiclist array rather than data.list.
	 */
	private void getDynamic(final int msg,String rpid,int newest,int oldest){
		NetworkInteraction interaction=new NetworkInteraction();
		interaction.setURl("msget/user/dynamiclist");
		interaction.setrequstData("rpid",rpid);
		interaction.setrequstData("pageIndex",dynamicPageIndex+"");
		interaction.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				LogUtils.e("........................." + responseInfo.result);

				JSONObject jObj = JSON.parseObject(responseInfo.result);
				if(jObj.getIntValue("ret")==0){
					// Fastjson maps each element of the array onto a DynamicItemBean.
					dynamic_data = JSON.parseArray(jObj.getJSONArray("dynamiclist").toJSONString(), DynamicItemBean.class);//将获取的动态列表转换成动态实体
					LogUtils.e("........................." + dynamic_data);
					switch(msg){
					case MainApplication.DYNAMIC_LOAD://全刷
						CommonMethods.copyList(dynamic_data, dynamic_list_data);
						updateAdapter(1);
						break;
					case MainApplication.DYNAMIC_REFRESH://刷新
						CommonMethods.copyList(dynamic_data, dynamic_list_data);
						updateAdapter(1);
						break;
					case MainApplication.DYNAMIC_MORE://加载
						// A loaded page is appended after the items already shown.
						dynamic_list_data.addAll(dynamic_data);
						updateAdapter(1);
						break;	
					}
				}else if(current_index == 1 && refreshListView.isRefreshing()){
					refreshListView.onRefreshComplete();
				}
			}
		});
	}//getDynamic()
	
	
	/**
	 * @Description:刷新列表
	 */
	private void updateAdapter(int update_index){
		// A result for a tab that is not on screen stays in that tab's own list. A later tab click
		// calls updateAdapter with the matching index to show it. For example, a nearby reply that
		// arrives while the dynamic tab shows updates around_list_data only.
		if(update_index == current_index){
			switch (current_index) {
			case 0:	//周边
				CommonMethods.copyList(around_list_data, list_data);
				break;
			case 1:	//动态
				CommonMethods.copyList(dynamic_list_data, list_data);
				break;
			}
		// The pull is ended here even when the load did not come from a gesture; isRefreshing
		// keeps that call to an active pull.
		listAdapter.notifyDataSetChanged();
		if(refreshListView.isRefreshing()){
			refreshListView.onRefreshComplete();
		}
		}//if;
	}//updateAdapter()
	
	
	private AbsListView.OnScrollListener getOnScrollListener(){
		return new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				//标签栏滚出屏幕后显示悬浮标签栏
				if (firstVisibleItem >= listView.getHeaderViewsCount() - 1) {
					suspBar.setVisibility(View.VISIBLE);
				} else {
					suspBar.setVisibility(View.GONE);
				}
			}
		};
	}
	
	
	private PullToRefreshBase.OnRefreshListener2<ListView> getOnRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each tab keeps its own page counter, set by the handler messages.
				// The message is sent 300 ms later, and it goes to whichever tab is current at
				// that moment.
				homeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switch (current_index) {
						case 0: //周边
							homeHandler.sendEmptyMessage(MainApplication.AROUND_REFRESH);
							break;
						case 1: //动态
							homeHandler.sendEmptyMessage(MainApplication.DYNAMIC_REFRESH);
							break;
						}
					}
				}, 300);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Same 300 ms delay as pull-down; it asks the current tab for its next page.
				homeHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						switch (current_index) {
						case 0: //周边
							homeHandler.sendEmptyMessage(MainApplication.AROUND_MORE);
							break;
						case 1: //动态
							homeHandler.sendEmptyMessage(MainApplication.DYNAMIC_MORE);
							break;
						}
					}
				}, 300);
			}
		};
	}//getOnRefreshListener()
	
	

	private View.OnClickListener getTabOnClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//周边
				if (v.getId() == R.id.tab_around && current_index == 1) {
					current_index = 0;
					// Nearby rows are redrawn from memory; switching to this tab sends no request.
					updateAdapter(0);
					tabAround.setSelected(true);
					suspAround.setSelected(true);
					tabDynamic.setSelected(false);
					suspDynamic.setSelected(false);
					// A list scrolled deeper than position 2 jumps back to position 2, so the new
					// tab does not open deep in the list.
					if(listView.getFirstVisiblePosition()>2){
						listView.setSelection(2);
					}
				//动态
				}else if (v.getId() == R.id.tab_dynamic && current_index == 0) {
					current_index = 1;
					Log.d("hailong108", " comeit " + comeit + " Ta DYNAMIC_FRESH " + Ta2Activity.DYNAMIC_FRESH);
					// A new-dynamic flag or Ta2Activity.DYNAMIC_FRESH empties the list. The size
					// check below then sends DYNAMIC_LOAD instead of showing the old items.
					if(comeit || Ta2Activity.DYNAMIC_FRESH){
					    dynamic_list_data.clear();
					}
				    if (dynamic_list_data.size() == 0) {
					    homeHandler.sendEmptyMessage(MainApplication.DYNAMIC_LOAD);
					} else {
						updateAdapter(1);
					}
				    Log.d("hailong110", " FUCK comeit " + comeit);
				    // Both dots are hidden in either branch. comeit is cleared so a later switch
				    // does not force another reload.
				    if(comeit){
						img_dynamic_dot.setVisibility(View.INVISIBLE);
						img_dynamic_dot_real.setVisibility(View.INVISIBLE);
						
						comeit = false;
					}else{
						img_dynamic_dot.setVisibility(View.INVISIBLE);
						img_dynamic_dot_real.setVisibility(View.INVISIBLE);
					}
				    // The stored flag is cleared too, so the dot stays hidden after a restart.
				    SharePrefUtils.setSharedPref(Home2Activity.this.getActivity());
			        SharePrefUtils.setDynamic(false);
			        SharePrefUtils.commit();
					tabAround.setSelected(false);
					suspAround.setSelected(false);
					tabDynamic.setSelected(true);
					suspDynamic.setSelected(true);
					if(listView.getFirstVisiblePosition()>2){
						listView.setSelection(2);
					}
				}
			}
		};
	}//getTabOnClickListener()
	
	
	/**
	 * @Description: 广告滚动器
	 */
	private PagerAdapter getPagerAdapter() {
		// Pages are the fixed ImageViews in viewAds. destroyItem detaches nothing, so ad views
		// stay in the container. instantiateItem adds a view only when the container has no child
		// at that index. Any addView exception, such as for a view that already has a parent, is
		// caught and printed.
		return new PagerAdapter() {

			@Override
			public int getCount() {
				return viewAds.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				try {
					if (container.getChildAt(position) == null) {
						container.addView(viewAds.get(position));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//广告跳转
				viewAds.get(position).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						aboutUs();
					}
				});
				return viewAds.get(position);
			}
		};
	}

	private void aboutUs(){
		// Opens the events screen with a fixed web address in the url extra.
		Intent intent=new Intent(getActivity(),SystemRecentEventsActivity.class);
		intent.putExtra("url", "https://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=YOUR_MID&idx=1&sn=YOUR_SN&scene=0&previewkey=YOUR_PREVIEW_KEY&key=YOUR_KEY&ascene=1&uin=YOUR_UIN&devicetype=Windows-QQBrowser&version=61030003&pass_ticket=YOUR_PASS_TICKET");
		startActivity(intent);	
	}
	
	
	/**
	 * @Description: 页面变更监听
	 */
	private ViewPager.OnPageChangeListener getPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Passes the new page in arg1 so AutoScrollHandler's currentItem follows manual
				// swipes.
				handler.sendMessage(Message.obtain(handler, AutoScrollHandler.MSG_PAGE_CHANGED, position, 0));
				//Dot指示器
				if(current_ad_index != position){
					((ImageView) viewSwitcher.getChildAt(current_ad_index)).setImageResource(R.drawable.img_ad_switcher_dot);
					((ImageView) viewSwitcher.getChildAt(position)).setImageResource(R.drawable.img_ad_switcher_dot_selected);
					current_ad_index=position;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};
	}//getPageChangeListener()
	
	
	private BaseAdapter getListAdapter() {
		// Row views are chosen by the exact class of each item: UserInfoBean rows come from
		// HomeAroundItem and DynamicItemBean rows from HomeDynamicItem. Each passes convertView on
		// for reuse.
		return new BaseAdapter() {
			
			@Override
			public int getCount() {
				return list_data.size();
			}

			@Override
			public Object getItem(int i) {
				return list_data.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				Object oitem = getItem(position);
				if (oitem.getClass() == UserInfoBean.class) {
					return new HomeAroundItem(activity, (UserInfoBean) oitem, position ,convertView, parent).getAroundItem();
				} else if (oitem.getClass() == DynamicItemBean.class) {
					return new HomeDynamicItem(activity, listView, (DynamicItemBean) oitem,position ,convertView, parent).getDynamicItem();
				}
				return null;
			}

		};
	}//getListAdapter()
	
	
	//添加评论
	private void addReply(int pos,int anonymousStatus,ReplyInfo content){		
		// Reached through DYNAMIC_REPLY with pos as an index into dynamic_list_data. Without a
		// logged-in user it only prompts for login.
		if(GlobalParams.me == null){
			CommonMethods.promptLogin(getActivity());
		}else{
				//目前直接更新内部实体类
				final DynamicItemBean bean = dynamic_list_data.get(pos);
				LogUtils.e("listdata------------------" + bean.toString());
				DynamicItemBean.Reply[] replies = bean.getReplies();
				DynamicItemBean.Reply[] newReplies = null;
				// The array grows by one. For example, with 3 replies newReplies has length 4,
				// indices 0 to 2 are copied and the new reply goes to index 3.
				if(replies == null){
					newReplies = new DynamicItemBean.Reply[1];
				}else{
					newReplies = new DynamicItemBean.Reply[replies.length+1];
					//replies添加到newReplies；
					System.arraycopy(replies,0,newReplies,0,replies.length);
				}
				DynamicItemBean.Reply thisReply = new DynamicItemBean.Reply();
				thisReply.setReplycontent(content.editMsg);
				thisReply.setReplyrpid(GlobalParams.me.getRpid());
				thisReply.setReplyusername(GlobalParams.me.getUsername());
				
				thisReply.setTargetusername(content.targetusername);
				// With an empty targetId the reply's target rpid stays unset.
				if(!StringUtils.isEmpty(content.targetId)){
					thisReply.setTargetrpid(content.targetId);
				}
				
				Log.d("hailong111", " HHHHAAA id " + content.replyId);
				thisReply.setReplyid(content.replyId);
				newReplies[newReplies.length - 1] = thisReply;
				
				dynamic_list_data.get(pos).setReplies(newReplies);
				dynamic_list_data.get(pos).setReplies(newReplies);
				// list_data is updated too, but only when pos is in range and that row is a
				// dynamic item. While the nearby tab shows, the row holds a UserInfoBean and is
				// skipped.
				if(pos < list_data.size()){
					Object obj = list_data.get(pos);
					if(obj instanceof DynamicItemBean){
						((DynamicItemBean)list_data.get(pos)).setReplies(newReplies);
						Log.d("hailong111", " Home newReplies ");
					}
					
				}
				
				
				//更新条目
				Log.d("hailong111", " Home pos " + pos);
				// getChildAt counts from the first visible row, so the list position pos + 3 is
				// turned into a child index. For example, pos 0 with first visible position 1
				// gives child 2. When the row is off screen this returns null, and only the data
				// changes; the row shows the reply when next drawn.
				View view = listView.getChildAt(pos + 3 - listView.getFirstVisiblePosition());
				if(view != null){
					LinearLayout layout_replies = (LinearLayout) ((ViewHolder)view.getTag()).getView(R.id.replies);
					// Shows the separator under the reply that was last. If the last child has no
					// sp_reply, such as a more row, the child before it is used.
					if(layout_replies.getChildCount() >0 ){
							View spRply = layout_replies.getChildAt(layout_replies.getChildCount() - 1).findViewById(R.id.sp_reply);
							if(spRply == null){
								spRply = layout_replies.getChildAt(layout_replies.getChildCount() - 2).findViewById(R.id.sp_reply);
							}
							if(spRply != null){
								spRply.setVisibility(View.VISIBLE);
							}
						}
					
					LinearLayout newReply = HomeDynamicItem.getOneReplyWithAnnymosStatus(activity,listView,bean, pos, thisReply,anonymousStatus);
					// The new reply is now last, so its own separator is hidden.
					newReply.findViewById(R.id.sp_reply).setVisibility(View.GONE);
					
					// With fewer than 5 earlier replies the new row is appended. Otherwise no row
					// is added inline, and a single more row is added, detected by the last
					// child's id.
					if(replies == null || replies.length < 5){
						layout_replies.addView(newReply);
					}else{
					  View lastChild = layout_replies.getChildAt(layout_replies.getChildCount() - 1);
					  if(lastChild.getId() !=R.id.home_dynamic_more_id){
					//点击更多查看全部
						View child = LayoutInflater.from(activity).inflate(R.layout.home_dynamic_more, null);
							child.setOnClickListener(new View.OnClickListener() {
							
								@Override
								public void onClick(View v) {
									Bundle bundle=new Bundle();
									// The detail screen gets the bean as a parcelable plus flags.
									// ismy is set when the logged-in user owns the post, and
									// follow and relationship flags are set when the bean reports
									// "Y".
									bundle.putParcelable("info", bean);
									bundle.putBoolean("ismy", (GlobalParams.me!=null)?(bean.getRpid().equals(GlobalParams.me.getRpid())):false);
									bundle.putBoolean("hasFollow", "Y".equals(bean.isFollow()));
									bundle.putBoolean("hasRelation", "Y".equals(bean.isRelationship()));
									bundle.putBoolean("fromHome", true);
									
									Intent intent=new Intent(activity,DynamicDetailActivity.class);
									intent.putExtras(bundle);
									// Started from the host activity with request code 0, so the
									// result goes to the activity.
									activity.startActivityForResult(intent, 0);
									activity.overridePendingTransition(R.anim.right_in,R.anim.left_out);
								}
							});
							layout_replies.addView(child);
					  }	
					}
				}//view不为空
		}
	}//addReply()
	
	/**
	 * Reached through DYNAMIC_DELETE with arg1 as the dynamic id. It removes the first item owned
	 * by the logged-in user with that id, and the break stops the loop after that removal.
	 * updateAdapter(1) redraws only if the dynamic tab is current.
	 */
	private void deleteDynamic(int dynamicid){
			if (GlobalParams.me != null) {
				for (DynamicItemBean bean : dynamic_list_data) {
					if (bean.getRpid().equals(GlobalParams.me.getRpid()) && bean.getDynamicid() == dynamicid) {
						dynamic_list_data.remove(bean);
						break;
					}
				}
				updateAdapter(1);
			}
			else {
				CommonMethods.promptLogin(this.getActivity());			
			}//if (GlobalParams.me != null)
	}//deleteDynamic()
	
	
	
	/**
	 * Runs the ad pager's automatic scroll. Every message first cancels a pending
	 * MSG_UPDATE_IMAGE. MSG_UPDATE_IMAGE then advances currentItem and calls
	 * stopScrollAndAutoScroll on the pager. MSG_PAGE_CHANGED copies the selected page from arg1,
	 * and other codes do nothing.
	 */
	private static class AutoScrollHandler extends Handler {
		protected static final int MSG_UPDATE_IMAGE = 1;
		protected static final int MSG_KEEP_SILENT = 2;
		protected static final int MSG_BREAK_SILENT = 3;
		protected static final int MSG_PAGE_CHANGED = 4;
		protected static final long MSG_DELAY = 3000;
		private int currentItem = 0;
		private WeakReference<Home2Activity> weakReference;

		protected AutoScrollHandler(WeakReference<Home2Activity> wk) {
			this.weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the fragment has been collected, the message is ignored.
			Home2Activity homeActivity = weakReference.get();
			if (homeActivity != null) {
				if (homeActivity.handler.hasMessages(MSG_UPDATE_IMAGE)) {
					homeActivity.handler.removeMessages(MSG_UPDATE_IMAGE);
				}
				switch (msg.what) {
				case MSG_UPDATE_IMAGE:
					currentItem++;
					homeActivity.viewPager.stopScrollAndAutoScroll();
					break;
				case MSG_PAGE_CHANGED:
					currentItem = msg.arg1;
					break;
				default:
					break;
				}
			}
		}
	}//class AutoScrollHandler
	
	

	/**
	 * @Description: 各种消息
	 */
	public final static class HomeHandler extends Handler {
		/**
		 * Weak reference so queued messages do not keep the fragment alive.
		 */
		WeakReference<Home2Activity> wk;

		HomeHandler(Home2Activity activity) {
			wk = new WeakReference<Home2Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Home2Activity activity = wk.get();
			switch (msg.what) {
			case MainApplication.AROUND_LOAD: //周边首次加载
				// Load and refresh both restart from page 1 and send the same request; they differ
				// only in the code passed on to getAround.
				activity.pageIndex = 1;
				if(GlobalParams.me==null){
					activity.getAround(msg.what,"",0);
				}else{
					activity.getAround(msg.what,GlobalParams.me.getRpid(),0);
				}
				break;
			case MainApplication.AROUND_REFRESH: //周边刷新
				activity.pageIndex = 1;
				if(GlobalParams.me==null){
					activity.getAround(msg.what,"",0);
				}else{
					activity.getAround(msg.what,GlobalParams.me.getRpid(),0);
				}
				break;
			case MainApplication.AROUND_MORE: //周边加载更多
				// The counter advances before the request. For example, after the first page
				// pageIndex 1 becomes 2. farest is the number of users already held.
				activity.pageIndex++;
				int farest = activity.around_list_data.size();
				if(GlobalParams.me==null){
					activity.getAround(msg.what,"",farest);	
				}else{
					activity.getAround(msg.what,GlobalParams.me.getRpid(),farest);	
				}
				break;
			case MainApplication.DYNAMIC_LOAD: //动态首次加载
				activity.dynamicPageIndex = 1;
				if(GlobalParams.me==null){
					activity.getDynamic(msg.what,"",-1,-1);
				}else{
					activity.getDynamic(msg.what,GlobalParams.me.getRpid(),-1,-1);
				}
				break;
			case MainApplication.DYNAMIC_REFRESH: //动态刷新
				// On an empty list, refresh makes a first load and load-more only ends the pull.
				if(!ListUtils.isEmpty(activity.dynamic_list_data)){
					activity.dynamicPageIndex = 1;
					// The first item is taken as the newest and its id is passed on; the last item
					// gives oldest for load-more.
					int newest = activity.dynamic_list_data.get(0).getDynamicid();
					if(GlobalParams.me==null){
						activity.getDynamic(msg.what,"",newest,-1);
					}else{
						activity.getDynamic(msg.what,GlobalParams.me.getRpid(),newest,-1);
					}
				}else{
					activity.homeHandler.sendEmptyMessage(MainApplication.DYNAMIC_LOAD);
				}
				break;
			case MainApplication.DYNAMIC_MORE: //动态加载更多
				// Load-more needs at least one item. On an empty list it only ends the pull so the
				// spinner stops.
				if(!ListUtils.isEmpty(activity.dynamic_list_data)){
					activity.dynamicPageIndex++;
					int oldest = activity.dynamic_list_data.get(activity.dynamic_list_data.size()-1).getDynamicid();
					if(GlobalParams.me==null){
						activity.getDynamic(msg.what,"",-1,oldest);
					}else{
						activity.getDynamic(msg.what,GlobalParams.me.getRpid(),-1,oldest);
					}
				}else{
					activity.refreshListView.onRefreshComplete();
				}
				break;
			case MainApplication.DYNAMIC_DELETE: //删除动态
				// arg1 carries the dynamic id.
				activity.deleteDynamic(msg.arg1);
				break;
			case MainApplication.DYNAMIC_REPLY: //添加评论
				// arg1 is the item position, arg2 the anonymous status and obj the ReplyInfo.
				activity.addReply(msg.arg1,msg.arg2,(ReplyInfo)msg.obj);
				break;

			}
		}
	}//class HomeHandler extends Handler
	
}
