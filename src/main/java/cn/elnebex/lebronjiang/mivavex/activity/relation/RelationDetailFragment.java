/*
 * A page with four tabs (relations, groups, follows, new) that share one list view, plus a dot on
 * the fourth tab driven by a stored flag and two broadcasts. Tab taps and outside notifications
 * both pass through RelationDetailHandler, which maps a message code to a tab index and calls
 * updateAdapter. updateAdapter starts a fetch only for the tab that is shown. Each fetch stores
 * its parsed list in GlobalParams and passes it into list_data, the single list the adapter reads,
 * again only if its tab is still current. The handler is registered with MainApplication so that
 * RelationActivity.getData can reach this page.
 */
package cn.elnebex.lebronjiang.mivavex.activity.relation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.elnebex.lebronjiang.mivavex.activity.main.MainApplication;
import cn.elnebex.lebronjiang.mivavex.bean.RelationFollowBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationGroupBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationListBean;
import cn.elnebex.lebronjiang.mivavex.bean.RelationNewBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;
import cn.elnebex.lebronjiang.mivavex.utils.SharePrefUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RelationDetailFragment extends Fragment {
	Activity activity;

	View view;
	ListView listView;

	/**
	 * Set only by a recognised tab id, so an unknown id keeps the previous tap's value.
	 */
	int tapped_index;
	/**
	 * The tab on screen. Fetch replies use it to decide whether they may replace list_data.
	 */
	int current_index;

	View tabList;
	View tabGroup;
	View tabFollow;
	View tabNew;

	View img_dot_tab4;
	/**
	 * Positions 0 to 3 here match the values of current_index and tapped_index.
	 */
	List<View> tabViews;

	RelationDetailHandler handler;

	/**
	 * One list reused by all four tabs. Its element type changes with the tab, and getView picks
	 * the row kind from each item's exact class.
	 */
	List<Object> list_data;
	BaseAdapter listAdapter;
	/**
	 * Mirrors whether the dot on the fourth tab is shown.
	 */
	boolean comeit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = this.getActivity();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.mivavex.type.relation");
		intentFilter.addAction("com.mivavex.relation.handle");
		// The receiver is registered on the host activity, so onDestroy must unregister it.
		getActivity().registerReceiver(receiver, intentFilter);
		view = inflater.inflate(R.layout.relation_detail, container, false);
		initViews();
		initData();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	// Shows or hides the dot on the "new" tab
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The first action marks new relations and shows the dot. The second clears the stored
			// flag and hides the dot.
			if ("com.mivavex.type.relation".equals(action)) {
				comeit = true;
				img_dot_tab4.setVisibility(View.VISIBLE);
				Log.d("hailong108", " HHHH ");
			} else if ("com.mivavex.relation.handle".equals(action)) {
				// The preferences target is set before the flag is written, and the commit
				// persists it.
				SharePrefUtils.setSharedPref(getActivity());
				SharePrefUtils.setHasRelation(false);
				SharePrefUtils.commit();
				comeit = false;
				img_dot_tab4.setVisibility(View.INVISIBLE);
			}
		}
	};

	private void initViews() {
		// Created before it is registered with the application below, so getData can reach this
		// fragment once initViews returns.
		handler = new RelationDetailHandler(this);

		img_dot_tab4 = view.findViewById(R.id.img_dot_tab4);

		// Binds the preferences before the stored flag is read on the next line.
		SharePrefUtils.setSharedPref(getActivity());

		comeit = SharePrefUtils.getHasRelation(getActivity());
		Log.d("hailong108", " comeit " + comeit);
		img_dot_tab4.setVisibility(comeit == true ? View.VISIBLE : View.INVISIBLE);

		((MainApplication) activity.getApplication()).setRelationDetailHandler(handler);
		listView = (ListView) view.findViewById(R.id.list);
		initTabs();
	}

	private void initTabs() {
		tabList = view.findViewById(R.id.tab_list);
		tabGroup = view.findViewById(R.id.tab_group);
		tabFollow = view.findViewById(R.id.tab_follow);
		tabNew = view.findViewById(R.id.tab_new);
		tabViews = new ArrayList<View>();
		tabViews.add(tabList);
		tabViews.add(tabGroup);
		tabViews.add(tabFollow);
		tabViews.add(tabNew);
		for (View v : tabViews) {
			v.setOnClickListener(new OnTabClickListener());
		}
		// Starts on tab 0, which matches the first load that initData requests.
		current_index = 0;
		tabList.setSelected(true);
	}

	private BaseAdapter getListAdapter() {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				// list_data must exist before the adapter is attached, which is why initData
				// creates it first.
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
			public View getView(int position, View convertView, ViewGroup parent) {
				Object item = getItem(position);
				// The classes are compared exactly, so an item of any other class, including a
				// subclass, gets null.
				return item.getClass() == RelationListBean.class
						? new DetailRelationItem(activity, (RelationListBean) item, position, convertView, parent)
								.getRelationItem()
						: item.getClass() == RelationGroupBean.class
								? new DetailGroupItem(activity, (RelationGroupBean) item, position, convertView,
										parent).getGroupItem()
								: item.getClass() == RelationFollowBean.class
										? new DetailFollowItem(activity, (RelationFollowBean) item, position,
												convertView, parent).getFollowItem()
										: item.getClass() == RelationNewBean.class
												? new DetailNewItem(activity, (RelationNewBean) item, position,
														convertView, parent).getNewItem()
												: null;
			}
		};
	}

	private void initData() {
		list_data = new ArrayList<Object>();
		listAdapter = getListAdapter();
		listView.setAdapter(listAdapter);
		// The first load goes through the handler: RELATION_LIST maps to index 0, which equals
		// current_index, so getRelationList runs.
		handler.sendEmptyMessage(MainApplication.RELATION_LIST);
	}

	private void getRelationList() {
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget.base.relation.list");
		interaction.setrequstData("rpid", GlobalParams.me.getRpid());
		interaction.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jObj = JSON.parseObject(responseInfo.result);
				// Here ret is read as an int, so only a value of 0 is accepted.
				if (jObj.getIntValue("ret") == 0) {
					Log.d("hailong112", " LIST ");
					MainApplication application = (MainApplication) activity.getApplication();
					GlobalParams.relations = JSON.parseArray(jObj.getString("list"), RelationListBean.class);
					// The adapter reads list_data, so the fetched list is passed into it before
					// the adapter is notified.
					// A reply that comes after another tab was chosen only updates the stored list.
					if (current_index == 0) {
						CommonMethods.copyList(GlobalParams.relations, list_data);
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void getRelationGroup() {
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget.base.relation.group");
		interaction.setrequstData("rpid", GlobalParams.me.getRpid());
		LogUtils.e("rpid-----------------------" + GlobalParams.me.getRpid());
		interaction.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jObj = JSON.parseObject(responseInfo.result);
				if (jObj.getIntValue("ret") == 0) {
					Log.d("hailong112", " GROUP ");
					MainApplication application = (MainApplication) activity.getApplication();
					LogUtils.e("jo========================" + jObj.toJSONString());
					GlobalParams.groups = JSON.parseArray(jObj.getString("group"), RelationGroupBean.class);
					// Same rule as the list fetch, applied to tab index 1.
					if (current_index == 1) {
						CommonMethods.copyList(GlobalParams.groups, list_data);
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void getRelationFollows() {
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget.base.relation.follow");
		interaction.setrequstData("rpid", GlobalParams.me.getRpid());
		interaction.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jObj = JSON.parseObject(responseInfo.result);
				if (jObj.getIntValue("ret") == 0) {
					Log.d("hailong112", " FOLLOW ");
					MainApplication app = (MainApplication) activity.getApplication();
					RelationMyFragment.RelationMyHandler myHandler = app.getRelationMyHandler();
					GlobalParams.follows = JSON.parseArray(jObj.getString("follow"), RelationFollowBean.class);
					// A follow reply also notifies the personal page, so both pages see the new
					// follows.
					if (myHandler != null) {
						myHandler.sendEmptyMessage(MainApplication.RELATION_FOLLOW);
					}
					if (current_index == 2) {
						CommonMethods.copyList(GlobalParams.follows, list_data);
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void getRelationNew() {
		NetworkInteraction interaction = new NetworkInteraction();
		interaction.setURl("msget.base.relation.new");
		interaction.setrequstData("rpid", GlobalParams.me.getRpid());
		interaction.sendGetRequest(new NetworkCallback<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jObj = JSON.parseObject(responseInfo.result);
				if (jObj.getIntValue("ret") == 0) {
					Log.d("hailong112", " NEW ");
					MainApplication application = (MainApplication) activity.getApplication();
					GlobalParams.news = JSON.parseArray(jObj.getString("new"), RelationNewBean.class);
					// Same rule as the list fetch, applied to tab index 3.
					if (current_index == 3) {
						CommonMethods.copyList(GlobalParams.news, list_data);
						listAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	// Reloads the list only when the updated tab is the one shown
	private void updateAdapter(int update_index) {
		// For example, a RELATION_GROUP message while tab 0 is shown calls updateAdapter(1), which
		// does nothing.
		if (update_index == current_index) {
			switch (current_index) {
				case 0:
					getRelationList();
					break;
				case 1:
					getRelationGroup();
					break;
				case 2:
					getRelationFollows();
					break;
				case 3:
					getRelationNew();
					break;
			}
		}
	}

	private class OnTabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tab_list:
					tapped_index = 0;
					break;
				case R.id.tab_group:
					tapped_index = 1;
					break;
				case R.id.tab_follow:
					tapped_index = 2;
					break;
				case R.id.tab_new:
					tapped_index = 3;
					break;
			}
			// Tapping the tab that is already shown does nothing.
			if (tapped_index != current_index) {
				switch (tapped_index) {
					case 0:
						// The message is only queued. current_index is updated below before the
						// handler runs it, so updateAdapter sees the tapped index as current and
						// fetches.
						handler.sendEmptyMessage(MainApplication.RELATION_LIST);
						break;
					case 1:
						handler.sendEmptyMessage(MainApplication.RELATION_GROUP);
						break;
					case 2:
						handler.sendEmptyMessage(MainApplication.RELATION_FOLLOW);
						break;
					case 3:
						// The new-relations tab empties the list at once. Its data comes through
						// getData, whose reply sends RELATION_NEW back here, and that triggers
						// getRelationNew.
						list_data.clear();
						listAdapter.notifyDataSetChanged();
						RelationActivity.getData(activity, MainApplication.RELATION_NEW);
						if (comeit == true) {
							comeit = false;
							img_dot_tab4.setVisibility(View.INVISIBLE);
							// This fragment's own receiver also gets this broadcast and clears the
							// stored flag.
							getActivity().sendBroadcast(new Intent("com.mivavex.relation.handle"));
						} else {
							img_dot_tab4.setVisibility(View.INVISIBLE);
						}
						break;
				}

				// The old tab is deselected before current_index changes, because it still names
				// the old tab here.
				tabViews.get(current_index).setSelected(false);
				tabViews.get(tapped_index).setSelected(true);

				current_index = tapped_index;

				// Returns the list to the top so the new tab's rows are not shown from a scrolled
				// position.
				if (listView.getFirstVisiblePosition() > 0) {
					listView.setSelection(0);
				}
			}
		}
	}

	public static class RelationDetailHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a destroyed fragment alive.
		 */
		WeakReference<RelationDetailFragment> wk;

		RelationDetailHandler(RelationDetailFragment fragment) {
			wk = new WeakReference<RelationDetailFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelationDetailFragment fragment = wk.get();
			if (fragment == null) return; // collected: the message has no page to update
			// Maps each message code to its tab index: list 0, group 1, follow 2, new 3. Any other
			// code is ignored.
			switch (msg.what) {
				case MainApplication.RELATION_LIST:
					fragment.updateAdapter(0);
					break;
				case MainApplication.RELATION_GROUP:
					fragment.updateAdapter(1);
					break;
				case MainApplication.RELATION_FOLLOW:
					fragment.updateAdapter(2);
					break;
				case MainApplication.RELATION_NEW:
					fragment.updateAdapter(3);
					break;
			}
		}
	}
}
