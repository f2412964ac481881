/*
 * Shows the home tab: a grid of feature icons, an image ad carousel and a scrolling marquee line.
 * onCreateView inflates the layout into mView, and onActivityCreated then calls initView, which
 * finds child views in mView, so it must run after inflation. The grid is backed by the static
 * list sMoreIcons, which PresenterMore refreshes through the setListData callback. The carousel is
 * a new ADView built on every onResume from the static lists in DialADMode, and it is stopped in
 * onPause and onDestroyView. The marquee text comes from SPUtils.
 */
package com.talsalia.yixiaobao.UI.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.SettingActivity;
import com.talsalia.yixiaobao.UI.activity.balance.BalanceActivity;
import com.talsalia.yixiaobao.UI.activity.dial.HuJiaoActivity;
import com.talsalia.yixiaobao.UI.activity.recharge.RechargeAcitivity;
import com.talsalia.yixiaobao.UI.view.ADView;
import com.talsalia.yixiaobao.UI.widget.AlwaysMarqueeTextView;
import com.talsalia.yixiaobao.adapter.MoreAdapter;
import com.talsalia.yixiaobao.base.BaseFragment;
import com.talsalia.yixiaobao.bean.MoreIcon;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.mode.DialADMode;
import com.talsalia.yixiaobao.presenter.PresenterMore;
import com.talsalia.yixiaobao.tools.LogUtils;
import com.talsalia.yixiaobao.tools.SPUtils;

import java.util.ArrayList;

/*
 * 主页面
 */
public class MoreFragment extends BaseFragment implements AdapterView.OnItemClickListener, IView {
    /**
     * Static, so every instance of this fragment shares it. It always starts with the four fixed
     * entries, and setListData keeps them in front, so grid positions 0-3 match the switch in
     * onItemClick.
     */
    private static ArrayList<MoreIcon> sMoreIcons = new ArrayList<>();
    private MoreAdapter mMoreAdapter;
    private TextView mTitle;
    private View mView;
    private Context mContext;
    private GridView mGvView;
    private ViewPager mMoreViewpager;
    AlwaysMarqueeTextView ad_textquary;//跑马灯
    private ArrayList<String> mAdvertisementBeans;
    private ArrayList<String> mAdvertisementBeans2;
    private ADView mAdView;

    static {
        sMoreIcons.add(new MoreIcon("充值", R.drawable.icon_recharge));
        sMoreIcons.add(new MoreIcon("查询余额", R.drawable.icon_query_balance));
        sMoreIcons.add(new MoreIcon("我的话单", R.drawable.zhangd));
        sMoreIcons.add(new MoreIcon("设置", R.drawable.icon_setting));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("MORE", "onCreate");
        // Kept from onCreate and used later by the presenter, the adapter, SPUtils and intent
        // launching.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_* attributes on the layout's root are not
        // applied.
        mView = inflater.inflate(R.layout.activity_tab_more, null);
        return mView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("MORE", "onActivityCreated");
        // initView runs first so that mMoreAdapter exists when the presenter's data reaches
        // setListData, which notifies the adapter only when it is non-null.
        initView();
        initIconData();
    }

    private void initIconData() {
        PresenterMore presenterMore = new PresenterMore(this, mContext);
        presenterMore.requestEvent();
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so the carousel uses whatever the DialADMode static lists
        // hold at that moment.
        mAdvertisementBeans = DialADMode.sPic2;//得到图表
        mAdvertisementBeans2 = DialADMode.sPic2Url;//得到图表链接地址
        // Any exception while building the carousel is printed and swallowed, so bad or missing ad
        // data does not stop the page from showing.
        try {
            mAdView = new ADView(mContext);
            mAdView.setADData(mAdvertisementBeans, mAdvertisementBeans2);
            if (mAdView != null) {
                mAdView.initADData();
                mAdView.initPoint(mView);
                mAdView.setAdAdapter(mMoreViewpager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mAdView != null) {
                // Removes the pending 5-second carousel callbacks while the page is paused;
                // onResume then builds a fresh ADView.
                mAdView.stopCycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        mTitle = (TextView) mView.findViewById(R.id.tv_title);

        mTitle.setText("主页");
        mGvView = (GridView) mView.findViewById(R.id.gv_view);
        mMoreViewpager = (ViewPager) mView.findViewById(R.id.more_viewpager);
        ad_textquary = (AlwaysMarqueeTextView) mView.findViewById(R.id.ad_textquary);

        RelativeLayout relativeLayout = (RelativeLayout) mView.findViewById(R.id.rl_ad_parentview);//广告的父控件
        // The stored height defaults to 0, so the ad container collapses to zero height until a
        // value is saved under "ads_height".
        int ads_height = (int) SPUtils.get(mContext, "ads_height", 0);
        //得到容器的大小
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ads_height);
        relativeLayout.setLayoutParams(linearParams);

        mGvView.setOnItemClickListener(this);
        setMoreIconAdapter();
        setScrolText();

        if (!sMoreIcons.isEmpty()) {
            setMoreIconAdapter();
        } else {
            initIconData();
        }
    }

    private void setScrolText() {
        // Defaults to "暂无广告" when nothing is stored. If the text contains a full-width comma, only
        // the second piece is shown: "A，B，C" shows "B". Text such as "A，" splits into one piece,
        // so nothing is set and no scrolling starts.
        String marquee = (String) SPUtils.get(mContext, "marquee", "暂无广告");
        if (!TextUtils.isEmpty(marquee)) {
            try {
                if (marquee.contains("，")) {//看看有没有中文的逗号
                    String[] split = marquee.split("，");
                    if (split.length > 1) {
                        ad_textquary.setText(split[1]);
                        // init must get the window manager before startScroll is called.
                        ad_textquary.init(getActivity().getWindowManager());
                        ad_textquary.startScroll();
                    }
                } else {
                    ad_textquary.setText(marquee);
                    ad_textquary.init(getActivity().getWindowManager());
                    ad_textquary.startScroll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions 0-3 are the four fixed entries, with 2 ("我的话单") opening HuJiaoActivity.
        // Server-supplied items at higher positions fall to default and are handled only by the
        // URL check below.
        switch (position) {
            case 0:
                //充值
                toActivity(RechargeAcitivity.class, null, null);
                break;
            case 1:
                //查询余额
                toActivity(BalanceActivity.class, null, null);
                break;

            case 2:
                toActivity(HuJiaoActivity.class, null, null);
                break;
            case 3:
                //设置
                toActivity(SettingActivity.class, null, null);
                break;
            default:
                break;
        }
        // Runs for every position, after the switch. Any item with a non-empty URL is opened with
        // ACTION_VIEW, but only when resolveActivity finds a handler, which avoids an
        // ActivityNotFoundException.
        MoreIcon moreIcon = (MoreIcon) adapterView.getAdapter().getItem(position);
        if (!TextUtils.isEmpty(moreIcon.getUrl())) {
            Intent inten = new Intent();
            inten.setAction(Intent.ACTION_VIEW);
            Uri url = Uri.parse(moreIcon.getUrl());
            inten.setData(url);
            if (inten.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(inten);
            }
        }

    }

    private void showShare() {
        // Initialises ShareSDK before the OnekeyShare dialog is filled with title, text, image and
        // links, and then shown.
        ShareSDK.initSDK(mContext);
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle(getString(R.string.app_name) + "网络电话");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://share.example/download/");

        // text是分享文本
        oks.setText(mContext.getString(R.string.share_text));

        //图片地址
        oks.setImageUrl("http://share.example/fx/logo108.png");
        oks.setUrl("http://share.example/download/");

        // comment是我对这条分享的评论
        oks.setComment(getString(R.string.app_name) + "网络电话");

        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://share.example/download/");
// 启动分享GUI
        oks.show(mContext);
    }

    @Override
    public void setData(String data) {

    }

    @Override
    public void setListData2(String msg, ArrayList<?> arrayList, ArrayList<?> arrayList2) {

    }

    @Override
    public void setListData(String msg, ArrayList arrayList) {
        // A null list leaves the icons unchanged. Otherwise the list is rebuilt with the four
        // fixed entries first and the received items appended, so click positions 0-3 keep their
        // meaning. The received items must be MoreIcon objects, because onItemClick casts each
        // adapter item to MoreIcon.
        if (arrayList != null) {
            sMoreIcons.clear();
            sMoreIcons.add(new MoreIcon("充值", R.drawable.icon_recharge));
            sMoreIcons.add(new MoreIcon("查询余额", R.drawable.icon_query_balance));
            sMoreIcons.add(new MoreIcon("我的话单", R.drawable.zhangd));
            sMoreIcons.add(new MoreIcon("设置", R.drawable.icon_setting));
            sMoreIcons.addAll(arrayList);
        }
        if (mMoreAdapter != null) {
            mMoreAdapter.notifyDataSetChanged();
        }
    }

    private void setMoreIconAdapter() {
        // The adapter wraps the shared static list itself, so changes made in setListData appear
        // after notifyDataSetChanged without a new adapter.
        mMoreAdapter = new MoreAdapter(mContext, sMoreIcons);
        mGvView.setAdapter(mMoreAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.d("MORE", "onDestroy");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogUtils.d("MORE", "onDestroyView");
        // Clears pending carousel ticks once the view is gone, because each tick calls
        // setCurrentItem on the ViewPager.
        if (mAdView != null) {
            mAdView.stopCycle();
        }
    }
}
