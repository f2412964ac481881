/*
 * Builds an auto-rotating image carousel on a ViewPager from two parallel lists: image URLs and
 * click-through URLs. setADData (or the three-argument constructor) supplies the lists. initADData
 * creates one Glide-loaded ImageView per non-empty image URL, and initPoint adds a matching
 * indicator dot for each into the parent's ll_point container. setAdAdapter must come after
 * initADData, because it hands the built views to the pager's adapter; it also starts a 5-second
 * Handler timer that advances the page and reschedules itself. stopCycle clears that timer.
 */
package com.talsalia.yixiaobao.UI.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.adapter.AdsViewPagerAdapter;
import com.talsalia.yixiaobao.tools.Utils;

import java.util.ArrayList;

/*
 * 展示广告轮播的控件
 */
public class ADView implements ViewPager.OnPageChangeListener {
    private static final int SHOW_ABS = 1;
    /**
     * Counts the pages created by initADData. The timer and setCurDot treat it as the page count.
     */
    private int picSize = 0;//viewpager图片张数
    private ViewPager mDialAdsViewPager;
    private AdsViewPagerAdapter mAdsViewPagerAdapter;
    private ArrayList<View> mViews;

    private Context mContext;
    private ArrayList mIconList;
    private ArrayList mIconList2;

    public ADView(Context context) {
        mContext = context;
        mViews = new ArrayList<View>();

    }


    /**
     * Takes the lists directly, so setADData is not needed before initADData.
     */
    public ADView(ArrayList iconList, ArrayList adData2, Context context) {
        mIconList = iconList;
        mIconList2 = adData2;
        mContext = context;
        mViews = new ArrayList<View>();
    }

    //设置广告轮播的数据
    public void setADData(ArrayList adData, ArrayList adData2) {
        mIconList = adData;
        mIconList2 = adData2;
    }

    //初始化广告数据
    public void initADData() {
        try {
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Index i reads both lists, so mIconList2 must be at least as long as mIconList.
            // Otherwise get throws, and the catch ends page building at that point.
            for (int i = 0; i < mIconList.size(); i++) {
                String tupian = (String) mIconList.get(i);
                if (!TextUtils.isEmpty(tupian)) {
                    picSize++;
                    ImageView imageView = new ImageView(mContext);
                    imageView.setLayoutParams(linearParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    // Glide loads the image asynchronously into the view, so the page may show
                    // empty until loading finishes.
                    Glide.with(mContext).load(tupian).into(imageView);
                    mViews.add(imageView);
                    // Copied into a final local so the click listener can capture it. A null link
                    // makes the click do nothing, and a link with no resolving activity is
                    // ignored.
                    final String url = (String) mIconList2.get(i);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (url != null) {
                                Intent inten = new Intent();
                                inten.setAction(Intent.ACTION_VIEW);
                                Uri url2 = Uri.parse(url);
                                inten.setData(url2);
                                if (inten.resolveActivity(mContext.getPackageManager()) != null) {
                                    mContext.startActivity(inten);
                                }
                            }
                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private ImageView[] mPoints;//图片点的数组
    private int currentIndex = 0;//当前位置
    public void initPoint(View parentView) {
        try {
            LinearLayout ll_point = (LinearLayout) parentView.findViewById(R.id.ll_point);//容器
            ll_point.removeAllViews();

            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);//实例化布局对象
            linearParams.gravity = Gravity.CENTER;

            if (mIconList != null && !mIconList.isEmpty()) {
                // Sized to the whole list, but empty image URLs get no dot, so the dots fill the
                // first slots and their indices follow the pages of initADData.
                mPoints = new ImageView[mIconList.size()];
                int page = 0;
                for (int i = 0; i < mPoints.length; i++) {
                    String tupian = (String) mIconList.get(i);
                    if (!TextUtils.isEmpty(tupian)) {
                        ImageView imageView = new ImageView(mContext);//创建引导点
                        imageView.setLayoutParams(linearParams);
                        imageView.setImageResource(R.drawable.guide_selector);
                        imageView.setPadding(Utils.px2dip(mContext, 20), 0, Utils.px2dip(mContext, 20), 0);//四周边距
                        imageView.setEnabled(true);
                        mPoints[page++] = imageView;
                        ll_point.addView(imageView);
                    }
                }
                currentIndex = 0;

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds this object. Each SHOW_ABS message moves the pager and schedules the next tick, which
     * keeps the cycle running until stopCycle.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_ABS:
                    mDialAdsViewPager.setCurrentItem(msg.arg1);
                    timerCycleViwePager();
                    break;
            }
        }
    };

    /**
     * Binds the views collected by initADData to the pager, listens for page changes to move the
     * dots, and starts the first 5-second tick.
     */
    public void setAdAdapter(ViewPager dialAdsViewPager) {
        mDialAdsViewPager = dialAdsViewPager;
        mAdsViewPagerAdapter = new AdsViewPagerAdapter(mViews);
        mDialAdsViewPager.setAdapter(mAdsViewPagerAdapter);
        mDialAdsViewPager.setOnPageChangeListener(this);
        timerCycleViwePager();
    }

    //5s轮播广告
    public void timerCycleViwePager() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (picSize > 1) {
                    // Next page with wrap-around. With picSize 3: page 0 gives 0%2+1=1, page 1
                    // gives 1%2+1=2, and page 2 equals picSize-1, so it goes to 0. With one or
                    // zero pages no message is sent, and because only handleMessage reschedules,
                    // the timer stops.
                    int position = mDialAdsViewPager.getCurrentItem() % (picSize - 1) + 1;
                    if (mDialAdsViewPager.getCurrentItem() == (picSize - 1)) {
                        position = 0;
                    }
                    // The runnable does not move the pager itself; it posts SHOW_ABS so that
                    // handleMessage sets the page and reschedules.
                    Message message = mHandler.obtainMessage();
                    message.what = SHOW_ABS;
                    message.arg1 = position;
                    mHandler.sendMessage(message);
                }

            }
        }, 5 * 1000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    /**
     * 当当作页面被选中回调
     *
     * @param position 被选中的页面的位置
     */
    @Override
    public void onPageSelected(int position) {
        setCurDot(position);

    }
    /**
     * Set to true when the pager starts settling on a page, and reset to false when a new drag
     * begins.
     */
    boolean isScrolled = false;//是否滑动

    /**
     * 当滑动状态改变时回调
     *
     * @param state 当前滚动的状态
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE://空闲状态
                // An idle state reached after a drag that never settled means the user pulled past
                // an edge. From the last page this jumps to page 0, and from page 0 it jumps to
                // the last page. For example, with 3 pages, dragging left on page 2 goes to page
                // 0.
                if (mDialAdsViewPager.getCurrentItem() == mDialAdsViewPager.getAdapter().getCount() - 1 && !isScrolled) {
                    mDialAdsViewPager.setCurrentItem(0);
                } else if (mDialAdsViewPager.getCurrentItem() == 0 && !isScrolled) {
                    mDialAdsViewPager.setCurrentItem(mDialAdsViewPager.getAdapter().getCount() - 1);
                }
                break;
            case ViewPager.SCROLL_STATE_DRAGGING://启动滑动
                isScrolled = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING://移动滑动
                isScrolled = true;
                break;
        }
    }

    /**
     * 根据当前的位置介绍对应的圆点
     */
    public void setCurDot(int positon) {
        // Ignores positions outside 0..picSize-1 and repeats of the current one. The current
        // page's dot is the disabled one, so the new dot is disabled and the previous one
        // re-enabled.
        if (positon < 0 || positon > picSize - 1 || currentIndex == positon) {
            return;
        }
        if (mPoints != null) {
            mPoints[positon].setEnabled(false);
            mPoints[currentIndex].setEnabled(true);
        }
        currentIndex = positon;
    }

    /**
     * Launches the activity only when it resolves, so a missing target does nothing instead of
     * throwing.
     */
    public void toActivity(Class<?> cls, String paramsTag, String params) {
        Intent intent = new Intent(mContext, cls);
        intent.putExtra(paramsTag, params);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        }
    }

    //停止轮播
    public void stopCycle() {
        // A null token removes both the pending runnable and any queued SHOW_ABS message, so no
        // later tick reschedules the cycle.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }
}
