/*
 * Shows the logged-in user's renpin data on two swipeable pages, with a row of dot indicators
 * below them. When a user is logged in, the data is requested once. Only a reply with ret 0 is
 * stored in rp, and only then does the pager get its adapter, so the two page fragments are first
 * created after rp is filled and can read it back through getRp. The page-change listener keeps
 * exactly one dot selected and tracks it in current_page_index. Without a logged-in user a login
 * prompt is shown and the pager gets no adapter.
 */
package cn.elnebex.lebronjiang.mivavex.activity.renpin;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.elnebex.lebronjiang.mivavex.bean.RenpinBean;
import cn.elnebex.lebronjiang.mivavex.global.CommonMethods;
import cn.elnebex.lebronjiang.mivavex.global.GlobalParams;
import cn.elnebex.lebronjiang.mivavex.net.NetworkCallback;
import cn.elnebex.lebronjiang.mivavex.net.NetworkInteraction;

import com.Mivavex.R;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 人品
 */
public class RenpinActivity extends Fragment {
    /** 当前用户的人品数据  */
    RenpinBean rp;
    /**
     * Kept so that onDestroy can still ask whether the hosting activity is finishing; initViews
     * also uses it to create the dot views.
     */
    Activity activity;
    /** 根View */
    View view;
    ViewPager viewPager;
    LinearLayout viewSwitcher;
    List<Fragment> pages;
    RenpinValueFragment value_page;
    RenpinPentagonFragment pentagon_page;
    /**
     * Index of the selected dot. It starts at 0 to match the first dot, which initViews
     * highlights.
     */
    int current_page_index;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        view = inflater.inflate(R.layout.activity_renpin, container, false);
        // Views and pages are built before the login check, so the dots and an empty pager exist
        // even when no user is logged in.
        initViews();
        if (GlobalParams.me == null) // 未登录，弹出登录提示框
            CommonMethods.promptLogin(getActivity());
        else {
            initData();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The pager adds its pages to this fragment's own manager, so they outlive this fragment.
        // Removing them lets a later adapter create fresh pages instead of finding the old ones by
        // tag. This is skipped while the activity is finishing or is destroyed to be rebuilt (a
        // rotation), that is unless this fragment alone is removed, since the manager goes away
        // as well and takes no more transactions.
        if (!activity.isFinishing() && isRemoving()) { // Activity未结束时，移除两个子页面Fragment
            getFragmentManager().beginTransaction().remove(value_page).remove(pentagon_page).commit();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        viewPager = (ViewPager) view.findViewById(R.id.renpin_pager);
        value_page = new RenpinValueFragment();
        pentagon_page = new RenpinPentagonFragment();
        // The list order fixes the page positions: 0 is the value page and 1 the pentagon page,
        // and dot i belongs to page i.
        pages = new ArrayList<>();
        pages.add(value_page);
        pages.add(pentagon_page);
        // The listener reads viewSwitcher, which is assigned only further down; this works because
        // a page can only be selected after initViews has returned.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the page that is already current changes nothing. Otherwise the old
                // dot is reset before the new one is set: swiping from 0 to 1 clears dot 0, fills
                // dot 1 and stores 1.
                if (current_page_index != position) {
                    // 之前选中的圆点解除选中
                    ((ImageView) viewSwitcher.getChildAt(current_page_index)).setImageResource(R.drawable.img_switcher_dot);
                    // 当前页的圆点设为选中
                    ((ImageView) viewSwitcher.getChildAt(position)).setImageResource(R.drawable.img_switcher_dot_selected);
                    current_page_index = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewSwitcher = (LinearLayout) view.findViewById(R.id.renpin_switcher);
        // One dot is made per page, so getChildAt(position) in the listener stays within the two
        // children.
        for (int i = 0; i < pages.size(); ++i) {
            ImageView v = new ImageView(activity);
            v.setImageResource(R.drawable.img_switcher_dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 6 on the left and 6 on the right.
            params.setMargins(6, 0, 6, 0);
            v.setLayoutParams(params);
            viewSwitcher.addView(v);
        }
        ((ImageView) viewSwitcher.getChildAt(0)).setImageResource(R.drawable.img_switcher_dot_selected);
    }
    /**
     * 初始化数据
     */
    private void initData() {
        getRenpin(); // 获取人品数据
    }

    /**
     * 获取人品的信息
     */
    private void getRenpin() {
        NetworkInteraction interaction = new NetworkInteraction();
        interaction.setURl("msget.base.renpin");
        // GlobalParams.me is non-null here because getRenpin is reached only from the logged-in
        // branch of onCreateView.
        interaction.setrequstData("rpid", GlobalParams.me.getRpid());
        interaction.sendGetRequest(new NetworkCallback<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply is parsed twice: first loosely to read ret, then into RenpinBean only
                // when ret is 0. Any other ret leaves rp null and the pager without an adapter.
                JSONObject json_res = JSON.parseObject(responseInfo.result);
                if (json_res.getIntValue("ret") == 0) { // 返回结果正常
                    rp = JSON.parseObject(responseInfo.result, RenpinBean.class);
                    // rp is assigned before the adapter is set, because setting the adapter makes
                    // the pager create the pages, and their initData calls getRp.
                    viewPager.setAdapter(getPagerAdapter());
                }
            }
        });
    }

    /**
     * 返回PagerAdapter
     * @return PagerAdpater
     */
    private FragmentPagerAdapter getPagerAdapter() {
        // getItem returns the instances prebuilt in pages rather than new ones, so value_page and
        // pentagon_page are the fragments that are shown.
        return new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
    }

    /**
     * Returns null until a successful reply has been parsed; both pages treat null as having no
     * data.
     */
    public RenpinBean getRp() {
        return rp;
    }
}
