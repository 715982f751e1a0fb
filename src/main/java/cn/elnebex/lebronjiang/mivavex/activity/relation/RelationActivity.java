/*
 * A tab fragment that hosts two swipeable pages, a personal relation page and a detail page, with
 * one indicator dot per page, plus a search box and buttons that open the contacts and manage
 * screens. Each time it resumes, it requests three lists through the static getData, which the
 * detail page also calls. getData parses each reply into a GlobalParams field and then posts a
 * message code to whichever page handlers MainApplication holds at that moment. The pages read
 * their data from those shared fields, and a handler that is not set is skipped.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.bean.RelationFollowBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationGroupBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationNewBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserBean;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class RelationActivity extends Fragment {
	
	/**
	 * Cached in onCreateView before initViews runs, because initViews needs it for the application
	 * object and to build the dot views.
	 */
	Activity activity;
	
	View view;
	ViewPager viewPager;
	LinearLayout viewSwitcher;
	
	EditText edtSearch;
	
	RelationMyFragment.RelationMyHandler myHandler; 
	LinearLayout btnSearch;
	RelativeLayout btnAddContact;
	LinearLayout btnManage;
	
	/**
	 * Order matters: index 0 is the personal page and index 1 the detail page, and the adapter and
	 * the dots both use these indices.
	 */
	List<Fragment> pages; 
	RelationMyFragment my_page;
	RelationDetailFragment detail_page;
	
	/**
	 * Index of the highlighted dot. It starts at 0 to match the dot selected at the end of
	 * initViews and the pager's first page.
	 */
	int current_page_index;
	
	RelationDetailFragment.RelationDetailHandler detailHandler;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = this.getActivity();
		view = inflater.inflate(R.layout.activity_relation, container, false);
		initViews();
		return view; 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first, so the three lists are fetched again each time
		// the fragment comes back.
		getAllLists();
	}
	
	// Refreshes consultants, clients and colleagues
	private void getAllLists() {
		// Each code becomes its own request, so the three replies can arrive and update their
		// lists in any order.
		int[] lists = new int[]{MainApplication.RELATION_CONSULTANT, MainApplication.RELATION_CLIENT, MainApplication.RELATION_COLLEAGUE};
		for(int l: lists) {
			getData(this.getActivity(), l);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A logout clears the pages' handlers; shown again, the pages are rebuilt for the user now logged in.
		if (!hidden && ((MainApplication) activity.getApplication()).getRelationMyHandler() == null) {
			// Posting runs the refresh on the UI thread after this callback returns, not from
			// inside the visibility change.
			viewPager.post(new Runnable() {
				@Override
				public void run() {
					// Because getItemPosition returns POSITION_NONE, the adapter treats every page
					// as gone, so FragmentPagerAdapter detaches and re-attaches each one and their
					// views are rebuilt.
					viewPager.getAdapter().notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pages were added through getFragmentManager(), not a child manager, so they stay in
		// the activity's manager unless removed here. Nothing is removed when the activity itself
		// is destroyed (finishing, or for a configuration change): the pages go with it.
		if (isRemoving()) {
			// Both pages are removed in one transaction so neither stays behind in the activity's
			// fragment manager.
			this.getFragmentManager().beginTransaction().remove(my_page).remove(detail_page).commit();
		}
	}
	
	private void initViews() {
		MainApplication app = (MainApplication) activity.getApplication();
		// These are read before the new pages below have built their views, so they reflect
		// whatever the application held at that point.
		myHandler = app.getRelationMyHandler();
		detailHandler = app.getRelationDetailHandler();
		
		viewPager = (ViewPager) view.findViewById(R.id.relation_pager);
		viewSwitcher = (LinearLayout) view.findViewById(R.id.relation_switcher);
		
		edtSearch = (EditText) view.findViewById(R.id.input_search);
		btnSearch = (LinearLayout) view.findViewById(R.id.btn_search);
		btnAddContact = (RelativeLayout) view.findViewById(R.id.btn_contacts);
		btnManage = (LinearLayout) view.findViewById(R.id.btn_manage);
		
		
		// New page instances are made on every onCreateView, and the pages list keeps the adapter
		// returning these same instances.
		my_page = new RelationMyFragment();
		detail_page = new RelationDetailFragment();
		pages = new ArrayList<Fragment>();
		pages.add(my_page);
		pages.add(detail_page);
		viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {	
			@Override
			public Fragment getItem(int position) {
				// Always returns the stored instance for the position, so 0 yields the personal
				// page and 1 the detail page.
				return pages.get(position);
			}
			
			// Forces the pages to be recreated on every data set change
			@Override
			public int getItemPosition(Object object) {
			 	return POSITION_NONE;
			}
			
			@Override
			public int getCount() {
				return pages.size();
			}
			
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {	
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
			}
			@Override
			public void onPageSelected(int position) {
				// Swaps which dot is highlighted. For example, swiping from page 0 to page 1
				// resets dot 0 and highlights dot 1, then stores 1. The guard skips the swap when
				// the same page is selected again.
				if(current_page_index != position) {
					((ImageView)viewSwitcher.getChildAt(current_page_index)).setImageResource(R.drawable.img_switcher_dot);
					((ImageView)viewSwitcher.getChildAt(position)).setImageResource(R.drawable.img_switcher_dot_selected);
					current_page_index = position;
				}
			}
		});
		
		// One dot per page, so a dot's child index in viewSwitcher equals its page index, which
		// onPageSelected relies on.
		for(int i=0; i<pages.size(); i++){
			ImageView v = new ImageView(activity);
			v.setImageResource(R.drawable.img_switcher_dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so each dot gets 6 pixels on its left and right.
			params.setMargins(6, 0, 6, 0);
			v.setLayoutParams(params);
			viewSwitcher.addView(v);
		}
		((ImageView)viewSwitcher.getChildAt(0)).setImageResource(R.drawable.img_switcher_dot_selected);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty box does nothing. The text is not trimmed, so a query of only spaces is
				// still sent.
				if(edtSearch.getText().toString().length() > 0) {
					// The text is read before setText("") clears the box.
					String query = edtSearch.getText().toString();
					edtSearch.clearFocus();
					edtSearch.setCursorVisible(false);
					edtSearch.setText("");
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    // Hides the soft keyboard before the search screen opens over this one.
				    imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
					Intent intent = new Intent(activity, RelationSearchActivity.class);
					// The search screen receives the text under the "query" extra.
					intent.putExtra("query", query);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
			}
		});

		// Both buttons use a shared listener that opens the given activity class.
		btnAddContact.setOnClickListener(SecondaryListeners.getSecondaryListener(activity,
				RelationContactsActivity.class));
		btnManage.setOnClickListener(SecondaryListeners.getSecondaryListener(activity, RelationManageActivity.class));
	}
	
	
	// Loads the list selected by method and notifies the registered handlers
	public static void getData(final Activity activity, final int method) {		
		// With no logged-in user nothing is sent, so no GlobalParams field changes and no handler
		// is notified.
		if (GlobalParams.me != null) {
        	NetworkInteraction interaction = new NetworkInteraction();
        	switch (method) {
			case MainApplication.RELATION_LIST:
				interaction.setURl("msget.base.relation.list");
				break;
			case MainApplication.RELATION_GROUP:
				interaction.setURl("msget.base.relation.group");
				break;
			case MainApplication.RELATION_FOLLOW:
				interaction.setURl("msget.base.relation.follow");
				break;
			case MainApplication.RELATION_NEW:
				interaction.setURl("msget.base.relation.new");
				break;
			case MainApplication.RELATION_CONSULTANT:
				interaction.setURl("msget.base.consultants");
				break;
			case MainApplication.RELATION_CLIENT:
				interaction.setURl("msget.base.clients");
				break;
			case MainApplication.RELATION_COLLEAGUE: 
				interaction.setURl("msget.base.colleagues");
				break;
			}
        	// Each request carries the current user's rpid.
        	interaction.setrequstData("rpid", GlobalParams.me.getRpid());
        	interaction.sendGetRequest(new NetworkCallback<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Only the success callback is handled here, so a failed request leaves the
					// stored list and the pages as they were.
					JSONObject jObj = JSON.parseObject(responseInfo.result);
	                // The reply is applied only when ret equals the string "0". Any other reply is
	                // dropped without notifying either page.
	                if (jObj.get("ret").equals("0")) {
	                	MainApplication app = (MainApplication) activity.getApplication();
	                	// The handlers are looked up when the reply arrives, not when the request
	                	// is sent, so pages rebuilt in the meantime still get the message.
	                	RelationMyFragment.RelationMyHandler myHandler = app.getRelationMyHandler();
	                	RelationDetailFragment.RelationDetailHandler detailHandler = app.getRelationDetailHandler();
	                	switch(method) {
		                	case MainApplication.RELATION_LIST:
				                GlobalParams.relations = JSON.parseArray(jObj.getString("list"), RelationListBean.class);
				                if(myHandler!=null) {
				                	// Both pages hear about the relation list. On the detail page
				                	// this message makes it fetch the list again if tab 0 is the
				                	// one shown.
				                	myHandler.sendEmptyMessage(MainApplication.RELATION_LIST);
				                }
				                if(detailHandler!=null) {
				                	detailHandler.sendEmptyMessage(MainApplication.RELATION_LIST);
				                }
	                			break;
		                	case MainApplication.RELATION_GROUP:
		                		GlobalParams.groups = JSON.parseArray(jObj.getString("group"), RelationGroupBean.class);
		                		if(detailHandler!=null) {
		                			// Groups and new relations go only to the detail page.
		                			detailHandler.sendEmptyMessage(MainApplication.RELATION_GROUP);
		                		}
		                		break;
		                	case MainApplication.RELATION_FOLLOW:
		                		GlobalParams.follows = JSON.parseArray(jObj.getString("follow"), RelationFollowBean.class);
		                		if(myHandler!=null) {
		                			myHandler.sendEmptyMessage(MainApplication.RELATION_FOLLOW);
		                		}
		                		if(detailHandler!=null) {
		                			detailHandler.sendEmptyMessage(MainApplication.RELATION_FOLLOW);
		                		}
		                		break;
		                	case MainApplication.RELATION_NEW:
		                		GlobalParams.news = JSON.parseArray(jObj.getString("new"), RelationNewBean.class);
		                		if(detailHandler!=null) {
		                			detailHandler.sendEmptyMessage(MainApplication.RELATION_NEW);
		                		}
		                		break;
		                	case MainApplication.RELATION_CONSULTANT:
		                		// Consultants, clients and colleagues go only to the personal
		                		// page, which reads them from GlobalParams.
		                		GlobalParams.consultants = JSON.parseArray(jObj.getString("consultants"), UserBean.class);
		                		if(myHandler!=null) {
		                			myHandler.sendEmptyMessage(MainApplication.RELATION_CONSULTANT);
		                		}
		                		break;
		                	case MainApplication.RELATION_CLIENT:
		                		GlobalParams.clients = JSON.parseArray(jObj.getString("clients"), UserBean.class);
		                		if(myHandler!=null) {
		                			myHandler.sendEmptyMessage(MainApplication.RELATION_CLIENT);
		                		}
		                		break;
		                	case MainApplication.RELATION_COLLEAGUE:
		                		GlobalParams.colleagues = JSON.parseArray(jObj.getString("colleagues"), UserBean.class);
		                		if(myHandler!=null) {
		                			myHandler.sendEmptyMessage(MainApplication.RELATION_COLLEAGUE);
		                		}
		                		break;
	                		}
	                	}
	                }
			});
        }
	}
}
