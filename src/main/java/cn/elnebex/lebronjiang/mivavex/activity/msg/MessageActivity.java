/*
 * Shows the user's JMessage conversations in a ListView below two header rows, which open the
 * system-message screen and the wanted-list screen. Every refresh request goes through postMessage
 * to uiHandler, which calls fillListData; requests come from onResume, the broadcast receiver and
 * IM events. fillListData starts a 200 ms polling runnable. It keeps fetching the conversation
 * list until the list is non-empty or about five seconds have passed, and then initData builds or
 * updates the adapter. The broadcast receiver and the JMessage event registration are made in
 * onCreate and undone in onDestroy.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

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
import android.widget.ListView;

import cn.elnebex.lebronjiang.mivavex.activity.msg.adapter.ConversationListAdapter;
import cn.elnebex.lebronjiang.mivavex.base.DebugLog;
import cn.elnebex.lebronjiang.mivavex.bean.Event;
import cn.elnebex.lebronjiang.mivavex.bean.MessageItemBean;
import cn.elnebex.lebronjiang.mivavex.bean.UserInfoBean;
import cn.elnebex.lebronjiang.mivavex.utils.ListUtils;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;

import com.Mivavex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists the JMessage conversations under two fixed header rows, for system messages
 * and the wanted list. The list is refreshed on resume, on the "com.mivavex.messageload"
 * broadcast and on IM events.
 */
public class MessageActivity extends Fragment implements Handler.Callback
{

    /**
     * Set on first inflation and used as the Context for the header click intents.
     */
    private Activity activity;
    private ListView mConvListView;
    private int mDensityDpi;
    private ConversationListAdapter mListAdapter;
    private Activity mContext;
    /**
     * Replaced by each fetch from JMessageClient.getConversationList; initData leaves it non-null.
     */
    private List<Conversation> mDatas = new ArrayList<Conversation>();
    private List<MessageItemBean> mListMessage;
    private View view;
    private UserInfoBean userInfoBean;
    private View headerSystemMessage;
    private View headerSystemShopList;

    private static final int UPDATE = 10001;
    /**
     * The fragment is passed in as this Handler's Callback. The fragment's handleMessage returns
     * false, so each message falls through to this override, where UPDATE triggers a refresh.
     */
    private Handler uiHandler = new Handler(this)
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case UPDATE:
                    fillListData();
                    break;
            }
        }
    };

    /**
     * Sends a pooled Message whose what is tag; obj is carried along but the UPDATE case ignores
     * it. Posting through uiHandler runs the refresh on the thread that owns the handler, whatever
     * thread the caller is on.
     */
    protected final void postMessage(int tag, Object obj)
    {
        Message.obtain(uiHandler, tag, obj).sendToTarget();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //--注册广播通知 start--
        IntentFilter intentFilter = new IntentFilter(
                "com.mivavex.messageload");
        // Only this action is accepted, and onDestroy unregisters the same receiver instance.
        getActivity().registerReceiver(messageLoadReceiver, intentFilter);
        //--注册广播通知 end--

        // 注册JPush Event
        JMessageClient.registerEventReceiver(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mContext = getActivity();
        // The inflated view is kept across onCreateView calls, so the headers and adapter are
        // built only once. On later calls it is detached from its old parent, because Android
        // throws IllegalStateException when a view that already has a parent is added again.
        if (view == null)
        {
            Log.d("msgtrace", " HHHH ");
            activity = getActivity();
            view = inflater.inflate(R.layout.activity_msg, container, false);
            initViews(inflater);
            fillListData();
        }
        else
        {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
            {
                parent.removeView(view);
            }
        }
        return view;
    }

    @Override
    public void onDestroy()
    {
        //--广播取消 start--
        getActivity().unregisterReceiver(messageLoadReceiver);
        //--广播取消 end--

        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }

    private void initViews(LayoutInflater inflater)
    {
        mConvListView = (ListView) view.findViewById(R.id.list);
        // The null checks stop a repeated call from stacking duplicate headers. The headers are
        // added here, before initData later sets the adapter.
        if (headerSystemMessage == null)
        {
            headerSystemMessage = inflater.inflate(R.layout.msg_system_item, null);
            mConvListView.addHeaderView(headerSystemMessage);
        }
        if (headerSystemShopList == null)
        {
            headerSystemShopList = inflater.inflate(R.layout.msg_item_shop, null);
            mConvListView.addHeaderView(headerSystemShopList);
        }
        if (headerSystemMessage != null)
        {
            headerSystemMessage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(activity, MessageSystemActivity.class);
                    startActivity(intent);
                }
            });
        }
        if (headerSystemShopList != null)
        {
            headerSystemShopList.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(activity, MessageWantedListActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    public void fillListData()
    {
        DebugLog.v("notifyChange()");
        // The first fetch happens 200 ms after the request rather than at once.
        handler.postDelayed(runnable, 200);
    }

    /**
     * Milliseconds of polling so far. It is reset to 0 when a poll ends, so the next request gets
     * a fresh five-second window.
     */
    int pollTime = 0;
    Handler handler = new Handler();
    // 轮询会话列表，直到有数据或超过5秒后再刷新界面
    Runnable runnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Counted before the check, so run n has pollTime 200·n. Run 25 reaches 5000, fails
            // the < 5000 test and ends the poll, which allows at most 25 fetches.
            pollTime += 200;
            mDatas = JMessageClient.getConversationList();
            if (ListUtils.isEmpty(mDatas) && pollTime < 5 * 1000)
                handler.postDelayed(this, 200);
            else
            {
                pollTime = 0;
                initData();
                // Also drops any other pending post of this same runnable, such as one queued by a
                // second fillListData call.
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Fetches the list again and hands it to the adapter. The first call creates the
     * ConversationListAdapter and attaches it; later calls pass the new list to setItems. A null
     * result is replaced by an empty list, so the adapter never receives null.
     */
    private void initData()
    {
        mDatas = JMessageClient.getConversationList();
        Log.d("msgtrace", " jjjjj mDatas " + mDatas + " mListAdapter " + mListAdapter);
        if (mDatas != null)
        {
            DebugLog.v("size:" + mDatas.size());
            if (mListAdapter == null)
            {
                mListAdapter = new ConversationListAdapter(mContext, mDatas, mDensityDpi, uiHandler);
                mConvListView.setAdapter(mListAdapter);
            }
            else
            {
                mListAdapter.setItems(mDatas);
            }
        }
        else
        {
            DebugLog.v("mDatas is null");
            mDatas = new ArrayList<Conversation>();
            if (mListAdapter == null)
            {
                mListAdapter = new ConversationListAdapter(mContext, mDatas, mDensityDpi, uiHandler);
                mConvListView.setAdapter(mListAdapter);
            }
            else
            {
                mListAdapter.setItems(mDatas);
            }
        }
    }

    @Override
    public void onResume()
    {
        // Refreshes each time the fragment becomes visible, so conversations that changed
        // elsewhere show up.
        postMessage(UPDATE, null);
        Log.d("msgtrace", " onResume ");
        super.onResume();
    }

    /**
     * Called by JMessageClient for each incoming message. The target info is cast to GroupInfo for
     * group messages and to UserInfo otherwise. For a single chat with no conversation yet, one is
     * created for the sender's user name. The list refresh is posted in every case.
     */
    public void onEvent(MessageEvent event)
    {
        DebugLog.v("Jpush onEvent");
        cn.jpush.im.android.api.model.Message msg = event.getMessage();//获取消息
        Log.d("JMessage", "收到消息：" + "msg = " + msg.toString());
        DebugLog.v("收到消息：" + "msg = " + msg.toString());
        ConversationType convType = msg.getTargetType();
        Conversation conv;
        if (convType == ConversationType.group)
        {
            Log.d("msgtrace", " Group Chat ");
            GroupInfo groupInfo = (GroupInfo) msg.getTargetInfo();
            long groupID = groupInfo.getGroupID();
            conv = JMessageClient.getGroupConversation(groupID);
        }
        else
        {
            Log.d("msgtrace", " Single Chat ");
            UserInfo userInfo = (UserInfo) msg.getTargetInfo();
            String targetID = userInfo.getUserName();
            conv = JMessageClient.getSingleConversation(targetID);
            if (conv != null)
            {
                updateList(userInfo, conv);
            }
            else
            {
                conv = Conversation.createSingleConversation(targetID);
                updateList(userInfo, conv);
            }
        }
        postMessage(UPDATE, null);
    }

    private void updateList(final UserInfo userInfo, final Conversation conv)
    {
        mContext.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    /**
     * @param event StringEvent
     *              收到后刷新会话列表
     */
    public void onEventMainThread(Event.StringEvent event)
    {
        DebugLog.v("StringEvent execute");
        postMessage(UPDATE, null);
    }

    /**
     * A matching broadcast only posts an UPDATE; the action check repeats the filter given at
     * registration.
     */
    BroadcastReceiver messageLoadReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.d("msgtrace", " AAAAAA ");
            if ("com.mivavex.messageload".equals(intent.getAction()))
            {
                postMessage(UPDATE, null);
            }
        }


    };

    /**
     * Returning false means this callback never consumes a message, which leaves uiHandler's own
     * handleMessage to act on it.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }
}
