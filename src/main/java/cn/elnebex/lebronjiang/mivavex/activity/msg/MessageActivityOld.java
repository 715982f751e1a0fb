/*
 * Loads a list of MessageItemBean from a bundled raw JSON resource with fastjson and shows it in a
 * ListView through a CommonAdapter over the msg_item layout. The view is inflated and filled once,
 * then reused on later onCreateView calls. Each row shows a portrait, an unread dot, name, job,
 * time and message. The first two positions act as fixed entries that open other screens.
 */
package cn.elnebex.lebronjiang.mivavex.activity.msg;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.elnebex.lebronjiang.mivavex.activity.secondary.other.SecondaryListeners;
import cn.elnebex.lebronjiang.mivavex.adapter.CommonAdapter;
import cn.elnebex.lebronjiang.mivavex.adapter.ViewHolder;
import cn.elnebex.lebronjiang.mivavex.bean.MessageItemBean;
import cn.elnebex.lebronjiang.mivavex.utils.ReadUtils;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.util.List;

public class MessageActivityOld extends Fragment
{
    Activity activity;
    View view;
    ListView listView;
    List<MessageItemBean> list_data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Because the inflated view is reused, the raw resource is parsed only once. The view is
        // detached from any old parent before it is returned again.
        if (view == null)
        {
            activity = getActivity();
            view = inflater.inflate(R.layout.activity_msg, container, false);
            initViews();
            initData();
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

    private void initViews()
    {
        listView = (ListView) view.findViewById(R.id.list);
    }

    private void initData()
    {
        // Must run before the adapter is built, because getListViewAdapter hands list_data to
        // CommonAdapter.
        getMsgList();
        listView.setAdapter(getListViewAdapter());
    }

    private CommonAdapter<MessageItemBean> getListViewAdapter()
    {
        // convert fills one row; helper.getPosition gives the row index that the position checks
        // below rely on.
        return new CommonAdapter<MessageItemBean>(activity, list_data, R.layout.msg_item)
        {
            @Override
            public void convert(ViewHolder helper, MessageItemBean item)
            {
                // The portrait is a drawable name looked up at run time with getIdentifier, which
                // yields 0 when no drawable of that name exists.
                helper.setImageResource(R.id.img_portrait, MessageActivityOld.this.activity.getResources().getIdentifier(item.getPortrait(), "drawable", MessageActivityOld.this.activity.getPackageName()));
                // A recycled row still shows the item it held, so each field is set either way.
                if (!item.isHaveMsg())
                {
                    helper.getView(R.id.img_dot).setVisibility(View.INVISIBLE);
                }
                else
                {
                    helper.getView(R.id.img_dot).setVisibility(View.VISIBLE);
                }
                helper.setText(R.id.txt_name, item.getName());
                // An empty job clears the field; otherwise the job is wrapped in angle brackets,
                // so "Designer" shows as "<Designer>".
                if (item.getJob().length() != 0)
                {
                    helper.setText(R.id.txt_job, "<" + item.getJob() + ">");
                }
                else
                {
                    helper.setText(R.id.txt_job, "");
                }
                helper.setText(R.id.txt_time, item.getTime());
                helper.setText(R.id.txt_msg, item.getMsg());
                // Rows 0 and 1 are fixed entries that open the system messages and the wanted
                // list, with the highlighted top background; other rows have neither.
                if (helper.getPosition() == 0)
                {
                    helper.getConvertView().setOnClickListener(SecondaryListeners.getSecondaryListener(MessageActivityOld.this.activity, MessageSystemActivity.class));
                    helper.getView(R.id.msg_item).setBackgroundColor(MessageActivityOld.this.activity.getResources().getColor(R.color.color_bg_msg_top));
                }
                if (helper.getPosition() == 1)
                {
                    helper.getConvertView().setOnClickListener(SecondaryListeners.getSecondaryListener(MessageActivityOld.this.activity, MessageWantedListActivity.class));
                    helper.getView(R.id.msg_item).setBackgroundColor(MessageActivityOld.this.activity.getResources().getColor(R.color.color_bg_msg_top));
                }
                if (helper.getPosition() > 1)
                {
                    helper.getConvertView().setOnClickListener(null);
                    helper.getView(R.id.msg_item).setBackgroundColor(MessageActivityOld.this.activity.getResources().getColor(R.color.app_white_color));
                }
            }
        };
    }

    /**
     * Any exception while reading or parsing is only printed. list_data then keeps its previous
     * value, which is null on the first load.
     */
    private void getMsgList()
    {
        try
        {
            InputStream in = getResources().openRawResource(R.raw.msg_data);
            String json = ReadUtils.getStringFromInputStream(in);
            list_data = JSON.parseArray(json, MessageItemBean.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
