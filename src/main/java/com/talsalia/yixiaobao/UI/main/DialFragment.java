/*
 * Runs the dial-pad tab: keypad buttons splice digits into the number field at the cursor, and
 * each text change filters the shared contact list shown below the field through an adapter
 * created on first use. A call bar is inflated once in onCreate, inserted into the main activity's
 * tab bar, and animated in when the field gets its first character and out when it empties. The
 * dial button, a tapped contact and the contact-detail callback each hand off to another screen.
 * On every resume the input is cleared, a presenter is asked for banner ads (they arrive in
 * setListData2 and drive an ad pager and a marquee), and an update check runs once when a
 * preference flag requests it. The root view, the call bar and a static instance outlive view
 * re-creation, so onActivityCreated wires views only the first time.
 */
package com.talsalia.yixiaobao.UI.main;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.ContactDetailsActivity;
import com.talsalia.yixiaobao.UI.activity.dial.DialActivity;
import com.talsalia.yixiaobao.UI.view.ADView;
import com.talsalia.yixiaobao.UI.widget.AlwaysMarqueeTextView;
import com.talsalia.yixiaobao.adapter.DialContactsAdapter;
import com.talsalia.yixiaobao.base.BaseFragment;
import com.talsalia.yixiaobao.bean.ContactInfo;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.mode.ContactMode;
import com.talsalia.yixiaobao.presenter.PresenterDialAD;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.HttpUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.SPUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class DialFragment extends BaseFragment implements View.OnClickListener, DialContactsAdapter.OnClickDetailsListener, IView {
    /**
     * Used both as the intent extra key and as the last element of the list sent to the details
     * screen.
     */
    private static final String CONTACTSINFO = "ContactsInfo";
    /**
     * Assigned in onCreate and returned by getInstance, so it refers to the most recently created
     * fragment and is null before any exists.
     */
    private static DialFragment mInstance;
    private ListView mCallLogListView;
    private DialContactsAdapter mDialContactsAdapter;
    private EditText metCallNum;
    /**
     * Inflated without a parent in onCreate and later added at index 0 of the main activity's tab
     * bar by initView; its visibility tracks whether the number field has content.
     */
    private RelativeLayout mDialCallBar;
    /**
     * Replaced at the end of initView by the shared list held in ContactMode, which the adapter
     * receives on the first text change.
     */
    private ArrayList<ContactInfo> mContactInfoList;
    private ADView mAdView;
    private ImageView mivAddContact;
    /**
     * Tagged "up" or "down" to record whether the keypad is showing; showOrHideDial reads the tag
     * to choose the show or hide animation.
     */
    private LinearLayout mDial;
    private LinearLayout mLyt_Meetrc;
    private ViewPager mDialAdsViewPager;
    private LinearLayout mLlAbsParent;
    private ArrayList<ContactInfo> mSearchContactInfoList = new ArrayList<>();
    private Context mContext;
    private boolean isFirstShowAD = false;
    /**
     * Cached root view, reused by onCreateView across view re-creations.
     */
    private View mView;
    private ArrayList<String> mAdvertisementBeans;
    private ArrayList<String> mAdvertisementBeans2;
    private AlwaysMarqueeTextView mTv_marquee;
    /**
     * Announcement text read from SPUtils under the "marquee" key, shown in the scrolling text
     * view.
     */
    String marqueeText;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for both normal and sticky events on the default bus; onDestroy unregisters.
        EventBus.getDefault().register(this);
        EventBus.getDefault().registerSticky(this);
        // Inflated here, before any fragment view exists, so that initView can add it to the tab
        // bar.
        mDialCallBar = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.include_dial_call, null);
        mDialCallBar.setTag("DialCallBar");
        mInstance = this;
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only once; on later calls the cached view is detached from its
        // old parent first, because a view with a parent cannot be returned and attached again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.activity_tab_dial, null);
        } else {
            ViewGroup vp = (ViewGroup) mView.getParent();
            if (vp != null) vp.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onActivityCreated( @Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mCallLogListView is set only inside initView, so it doubles as a "views already wired"
        // flag; running initView again would add the call bar to the tab bar a second time.
        if (mCallLogListView == null) {
            initView();
        } else {
            // On reattach, the call bar is shown again when a number is still pending, and the
            // keypad is reset to its shown state.
            if (this.metCallNum.getText().toString().length() > 0) {
                this.showDialCallBar(true);
            }
            this.mDial.setTag("up");
            this.mDial.setVisibility(View.VISIBLE);
        }
    }

    public static DialFragment getInstance() {
        return mInstance;
    }

    @Override
    public void initView() {
        mContactInfoList = new ArrayList<>();
        // Most views are found through the activity rather than mView, which works only once the
        // fragment layout is attached to the activity, as it is by onActivityCreated.
        mLlAbsParent = (LinearLayout) getActivity().findViewById(R.id.ll_abs_parent);
        mLyt_Meetrc = (LinearLayout) getActivity().findViewById(R.id.lyt_meetrc);
        mTv_marquee = ((AlwaysMarqueeTextView) mView.findViewById(R.id.tv_marquee));
        metCallNum = (EditText) getActivity().findViewById(R.id.et_call_num);
        metCallNum.setFocusable(true);
        getActivity().findViewById(R.id.iv_dial_0).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_dial_1).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_dial_2).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_dial_3).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_dial_4).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_dial_5).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_dial_6).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_dial_7).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_dial_8).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_dial_9).setOnClickListener(this);

        getActivity().findViewById(R.id.iv_dial_set).setOnClickListener(this);
        getActivity().findViewById(R.id.iv_add_contacts).setOnClickListener(this);

        mDialCallBar.findViewById(R.id.bt_dial).setOnClickListener(this);
        mDialCallBar.findViewById(R.id.bt_del_number).setOnClickListener(this);
        mDialCallBar.findViewById(R.id.bt_dial_keyboard).setOnClickListener(this);
        getActivity().findViewById(R.id.layout).setOnClickListener(this);
        // Index 0 puts the call bar ahead of the existing tab views; the showDialCallBar(false)
        // call that follows hides it until the first digit is typed.
        MainActivity.getInstance().mTabbar.addView(mDialCallBar, 0);
        showDialCallBar(false);

        mDial = (LinearLayout) getActivity().findViewById(R.id.dialpad);

        mCallLogListView = (ListView) getActivity().findViewById(R.id.lv_calllog);

        mivAddContact = (ImageView) getActivity().findViewById(R.id.iv_title_right);
        mivAddContact.setOnClickListener(this);

        mDialAdsViewPager = (ViewPager) getActivity().findViewById(R.id.ads_dial_vp);
        getADViewPagerHeight();
        // Falls back to a built-in text when nothing is stored, so the marquee normally starts
        // scrolling here even before any ad data arrives.
        marqueeText = (String) SPUtils.get(mContext, "marquee", "暂无广告");
        if (!TextUtils.isEmpty(marqueeText)) {
            mTv_marquee.setText(marqueeText);
            mTv_marquee.init(getActivity().getWindowManager());
            mTv_marquee.startScroll();
        }
        initListener();
        // Assigned after initListener; the text watcher reads this field only when text changes,
        // so it still picks up this list.
        this.mContactInfoList = ContactMode.mContactsInfos;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stops ad rotation while the screen is off; mAdView exists only after setListData2
            // has run.
            if (mAdView != null) mAdView.stopCycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the field triggers the text watcher with empty text; the pane is then reset to
        // the keypad and recent-call area, with the result list hidden.
        this.metCallNum.setText("");
        mLyt_Meetrc.setVisibility(View.VISIBLE);
        this.mDial.setVisibility(View.VISIBLE);
        this.mCallLogListView.setVisibility(View.INVISIBLE);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A "shenji" value of "1" requests a single update check; the flag is cleared with a
        // synchronous commit so the check does not repeat on the next resume.
        if(sp.getString("shenji","").equals("1")){
            new CheckUpdateTask().execute();
            sp.edit().putString("shenji","").commit();
        }
        // Every resume issues a fresh ad request through the presenter.
        initData();
    }

    /**
     * Records the pager's measured height under "ads_height" in SPUtils after layout, for code
     * that sizes against it.
     */
    private void getADViewPagerHeight() {
        ViewTreeObserver vto = mDialAdsViewPager.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    // The listener removes itself on the first pre-draw so the height is stored
                    // once; removing from an observer that is no longer alive throws, hence the
                    // try.
                    vto.removeOnPreDrawListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int height = mDialAdsViewPager.getMeasuredHeight();
                SPUtils.put(mContext, "ads_height", height);
                // Returning true lets the current frame draw normally.
                return true;
            }
        });
    }

    private void initListener() {
        this.mCallLogListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Tapping a filtered contact clears the field, hides the call bar,
                        // restores the recent-call area and dials the contact's first phone number
                        // through the main activity.
                        ContactInfo info = (ContactInfo) parent.getAdapter()
                                .getItem(position);
                        DialFragment.this.metCallNum.setText("");
                        DialFragment.this.showDialCallBar(false);
                        DialFragment.this.mLyt_Meetrc.setVisibility(View.VISIBLE);
                        MainActivity.getInstance().startDialActivity(
                                info.getPhone1());
                    }
                });
        this.metCallNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                try {
                    // The adapter is built lazily on the first text change from the shared contact
                    // list, with text filtering enabled on the list view.
                    if (mDialContactsAdapter == null) {
                        mDialContactsAdapter = new DialContactsAdapter(
                                getActivity());
                        mDialContactsAdapter
                                .assignment(mContactInfoList);
                        mCallLogListView.setAdapter(mDialContactsAdapter);
                        mCallLogListView.setTextFilterEnabled(true);
                    }
                    // The adapter's Filter works asynchronously; notifyDataSetChanged refreshes
                    // the current rows straight away.
                    mDialContactsAdapter.getFilter().filter(s);
                    mDialContactsAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData() {
        // A new presenter is created on each call; results come back through the IView callbacks,
        // with ads delivered to setListData2.
        PresenterDialAD presenterDialAD = new PresenterDialAD(this, mContext);
        presenterDialAD.onInit();
        presenterDialAD.requestEvent();

    }

    public void showOrHideDial() {
        String phone = metCallNum.getText().toString();
        // Does nothing while the field is empty, so the keypad can be collapsed only while a
        // number is pending.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        String tag = (String) mDial.getTag();
        // A null tag is handled like "up": the keypad has no tag until onActivityCreated sets one
        // on reattach, so the first toggle hides it.
        if (tag != null && !tag.equals("up")) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.keypad_show);
            // Fill-after keeps the final animation frame applied to the keypad once the animation
            // ends.
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Made visible at the start so the slide-in can be seen.
                    mDial.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mDial.startAnimation(anim);
            mDial.setTag("up");
            if (metCallNum.getText().toString().length() > 0) {
                showDialCallBar(true);
            } else {
                mDialAdsViewPager.setVisibility(View.VISIBLE);
            }
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.keypad_hidden);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only after the slide-out finishes so the layout then frees its space;
                    // clearAnimation drops the fill-after transform so the next show starts from a
                    // clean state.
                    mDial.setVisibility(View.GONE);
                    mDial.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mDial.startAnimation(anim);
            mDial.setTag("down");
            if (metCallNum.getText().toString().length() > 0) {
                showDialCallBar(false);
            }
        }
    }

    private void showDialCallBar(boolean isShow) {
        // Visibility switches immediately while the animation plays; input calls this only on the
        // first character, so the slide does not replay on every digit.
        if (isShow) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.translucent_upin);
            mDialCallBar.startAnimation(anim);
            mDialCallBar.setVisibility(View.VISIBLE);
        } else {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.translucent_downout);
            mDialCallBar.startAnimation(anim);
            mDialCallBar.setVisibility(View.GONE);
        }
    }

    private void queryContact(String input) {
        Log.i("input", input);
        this.mSearchContactInfoList.clear();
        for (int i = 0; i < this.mContactInfoList.size(); i++) {
            ContactInfo info = this.mContactInfoList.get(i);
            String name = info.getName();
            String phone = info.getPhone1();
            String pinYin = info.getPinYin().toLowerCase();
            if ((name.contains(input)) || (phone.contains(input)) || pinYin.contains(input)) {
                this.mSearchContactInfoList.add(info);
                Log.i("input", this.mSearchContactInfoList.toString());
            }
        }
    }

    private void isShowDialAds(boolean isVisible) {
        // Toggles the container that holds the ads; input hides it while a number is typed and
        // delete shows it again when the field empties.
        if (isVisible) {
            mLlAbsParent.setVisibility(View.VISIBLE);
        } else {
            mLlAbsParent.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the screen the same way a contact tap does, then opens DialActivity;
     * overridePendingTransition must follow the start call to apply the right-to-left slide.
     */
    private void submitCall() {
        metCallNum.setText("");
        showDialCallBar(false);
        mLyt_Meetrc.setVisibility(View.VISIBLE);
        toActivity(DialActivity.class, null, null);
        getActivity().overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_left2right);
    }

    private void input(String str) {
        // Inserts str at the cursor: with text "135", cursor at 1 and digit "8", the result is
        // "1835" and the cursor moves to 2.
        int start = this.metCallNum.getSelectionStart();
        String current = this.metCallNum.getText().toString();
        String phone = current.substring(0, start) + str + current.substring(metCallNum.getSelectionStart(), current.length());
        // The limit is checked on the result, so once the number reaches 12 characters further
        // digits are dropped without notice.
        if (phone.length() <= 12) {
            this.mCallLogListView.setVisibility(View.VISIBLE);
            this.mLyt_Meetrc.setVisibility(View.GONE);
            // A length of 1 means this is the first digit, the only point at which the call bar
            // slides in.
            if (phone.length() == 1) {
                this.showDialCallBar(true);
            }
            this.isShowDialAds(false);
            // Setting the text triggers the text watcher, which filters the contact list for the
            // new number.
            this.metCallNum.setText(phone);
            metCallNum.setSelection(start + 1, start + 1);
            // Registers this fragment, through a static setter on the adapter class, to receive
            // clickDetails when a row's details are requested.
            DialContactsAdapter.setOnClickDetailsListener(this);
        }
    }

    private void delete() {
        // Removes the character before the cursor: "1835" with the cursor at 2 becomes "135" with
        // the cursor at 1; a cursor at 0 does nothing.
        int start = this.metCallNum.getSelectionStart();
        if (start > 0) {
            String current = this.metCallNum.getText().toString();
            String phone = current.substring(0, start - 1) + current.substring(metCallNum.getSelectionStart(), current.length());
            this.metCallNum.setText(current.substring(0, start - 1) + current.substring(this.metCallNum.getSelectionStart(), current.length()));
            this.metCallNum.setSelection(start - 1, start - 1);
            // Removing the last digit returns the screen to its idle layout: recent calls and ads
            // shown, call bar and result list hidden.
            if (phone.length() == 0) {
                this.mLyt_Meetrc.setVisibility(View.VISIBLE);
                this.showDialCallBar(false);
                this.isShowDialAds(true);
                this.mCallLogListView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.bt_dial:
                // Dials the field content exactly as typed, through the main activity.
                MainActivity.getInstance().startDialActivity(metCallNum.getText().toString());
                break;
            case R.id.iv_dial_0:
                input("0");
                break;
            case R.id.iv_dial_1:
                input("1");
                break;
            case R.id.iv_dial_2:
                input("2");
                break;
            case R.id.iv_dial_3:
                input("3");
                break;
            case R.id.iv_dial_4:
                input("4");
                break;
            case R.id.iv_dial_5:
                input("5");
                break;
            case R.id.iv_dial_6:
                input("6");
                break;
            case R.id.iv_dial_7:
                input("7");
                break;
            case R.id.iv_dial_8:
                input("8");
                break;
            case R.id.iv_dial_9:
                input("9");
                break;
            case R.id.iv_dial_set:
                copy();
                break;
            case R.id.iv_title_right:
                String phone = metCallNum.getText().toString();
                // Opens the system contact-insert screen with the typed number filled in.
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                getActivity().startActivity(intent);
                break;
            case R.id.layout:
                // Opens the stored "url1" link with ACTION_VIEW only when some activity can handle
                // it; a malformed value is logged and ignored.
                String url = (String) SPUtils.get(mContext, "url1", "");
                if (url != null) {
                    try {
                        Intent inten = new Intent();
                        inten.setAction(Intent.ACTION_VIEW);
                        Uri url2 = Uri.parse(url);
                        inten.setData(url2);
                        if (inten.resolveActivity(mContext.getPackageManager()) != null) {
                            mContext.startActivity(inten);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            case R.id.iv_add_contacts:
                addContacts();
                break;
            case R.id.bt_dial_keyboard:
                showOrHideDial();
                break;
            case R.id.bt_del_number:
                delete();
                break;
            case R.id.bt_popo_free_call:
                submitCall();
                break;
            default:
                break;
        }
    }

    private void copy() {
        //判断剪切版有没有内容
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Clipboard text is pasted only if every character other than a space parses as a single
        // decimal digit.
        if (!clipboard.hasPrimaryClip()) {
            Toast.makeText(getActivity(), "剪切板没有内容，请复制！", Toast.LENGTH_SHORT).show();
        } else {
            String text = clipboard.getText().toString();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(getActivity(), "剪贴板中无数据", Toast.LENGTH_SHORT).show();
            } else {
                // The whole text is checked before anything is inserted, so a mixed value such as
                // "138 abc" is rejected without partial input.
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (!" ".equals("" + c)) {
                        try {
                            Integer.parseInt("" + c);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "包含电话号码以外的东西，无法粘贴", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                // Spaces are skipped and each digit goes through input, so the cursor handling and
                // the 12-character cap apply, and any excess digits are dropped.
                for (int j = 0; j < text.length(); j++) {
                    if (!" ".equals("" + text.charAt(j))) {
                        input("" + text.charAt(j));
                    }
                }
            }
        }

    }

    //这里是打开系统添加联系人，并自动附加号码的方法
    private void addContacts() {
        try {
            // Opens the system insert screen for a raw contact; the typed number, or an empty
            // string, is passed as the phone extra.
            Intent addContactIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            addContactIntent.setType("vnd.android.cursor.dir/raw_contact");
            String phoneNumber = metCallNum.getText().toString();
            if (!TextUtils.isEmpty(phoneNumber)) {
                //添加电话
                addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            } else {
                //添加电话
                addContactIntent.putExtra(ContactsContract.Intents.Insert.PHONE, "");
            }
            //启动意图
            getActivity().startActivity(addContactIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clickDetails(ContactInfo contactInfo) {

        Intent detailsIntent = new Intent(mContext, ContactDetailsActivity.class);
        // The details screen receives an ordered string list of name, first phone and id, followed
        // by the key itself; whatever reads it must use the same order.
        ArrayList<String> contacts = new ArrayList<>();
        contacts.add(contactInfo.getName());
        contacts.add(contactInfo.getPhone1());
        contacts.add(contactInfo.getId());
        contacts.add(CONTACTSINFO);
        detailsIntent.putExtra(CONTACTSINFO, contacts);
        startActivity(detailsIntent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen resets it to the idle layout, and the call bar is hidden only if it
        // is currently shown, so the hide animation is not played for nothing.
        this.metCallNum.setText("");
        this.mLyt_Meetrc.setVisibility(View.VISIBLE);
        this.isShowDialAds(true);
        if (this.mDialCallBar.isShown()) {
            this.showDialCallBar(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the bus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setData(String data) {
    }

    @Override
    public void setListData(String msg, ArrayList list) {

    }

    @Override
    public void setListData2(String msg, ArrayList<?> list, ArrayList<?> list2) {
        try {
            // Each ad result builds a new ADView from the two lists, binds its indicator dots
            // inside mView, attaches it to the pager, then refreshes the marquee; failures are
            // logged so a bad ad payload leaves the screen usable.
            mAdView = new ADView(mContext);

            mAdView.setADData(list, list2);

            if (mAdView != null) {
                mAdView.initPoint(mView);
                mAdView.initADData();
                mAdView.setAdAdapter(mDialAdsViewPager);
            }
            setScrolText();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setScrolText() {

        // 公告文字
        marqueeText = (String) SPUtils.get(mContext, "marquee", "");

        if (!TextUtils.isEmpty(marqueeText)) {
            // Only the text before the first full-width comma is shown, so "A，B" displays "A"; if
            // the text starts with that comma, split[0] is empty and the marquee keeps its current
            // text.
            if (marqueeText.contains("，")) {
                String[] split = marqueeText.split("，");
                if (!TextUtils.isEmpty(split[0])) {
                    mTv_marquee.setText(split[0]);
                    mTv_marquee.init(getActivity().getWindowManager());
                    mTv_marquee.startScroll();
                }
            } else {
                mTv_marquee.setText(marqueeText);
                mTv_marquee.init(getActivity().getWindowManager());
                mTv_marquee.startScroll();
            }

        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ad rotation when the view is torn down, matching onPause.
        if(mAdView!=null)
        mAdView.stopCycle();
    }
    /**
     * Sends an UPDATEAPP request on a background thread, carrying phone, agent id, a signature
     * code, platform and version name; on the UI thread it offers a download dialog when the reply
     * code is 1.
     */
    class CheckUpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            PackageManager manager = mContext.getPackageManager();
            // Stays empty if the package lookup fails, and the request is then sent with an empty
            // version.
            String version = "";
            try {
                PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            HttpUtils http = new HttpUtils();
            String phone = (String) SPUtils.get(mContext, "user_phone", "");
            // The agent id is read from a properties-style raw resource, using the key held in a
            // string resource.
            String agent_id = Common.getValueForPro(mContext.getResources().openRawResource(R.raw.aicall),
                    mContext.getString(R.string.setting_reg_agent_id));
            // The code is an MD5 of the phone, a fixed string and the agent id, letting the server
            // match the request to this phone and agent.
            String code = MD5.toMD5(phone + "SALT_PLACEHOLDER" + agent_id);

            String[] keys = {"action", "phone", "agent_id", "code", "model", "v"};
            String[] values = {"UPDATEAPP", phone, agent_id, code, "android", version};
            return http.getJson("http://biz.example/icallApi.php", keys, values, 1);
        }

        @Override
        protected void onPostExecute(String result) {

            Log.e("检测更新", result);
            try {
                // A reply that is not JSON is caught and logged; any code other than 1 does
                // nothing.
                JSONObject jo = new JSONObject(result);
                switch (jo.optInt("code")) {
                    case 1:
                        // The download path comes from data.path; the confirm button opens it with
                        // ACTION_VIEW, and the cancel button only dismisses the dialog.
                        final String path1 = jo.optJSONObject("data").optString("path");
                        try {
                            // mContext is the activity captured in onCreate, which gives the
                            // dialog a window to attach to.
                            AlertDialog dialog = new AlertDialog.Builder(mContext)
                                    .setTitle("升级下载")
                                    .setMessage("发现新版本,是否更新!!")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    Intent intent = new Intent(); // 意图对象：动作
                                                    // + 数据
                                                    intent.setAction(Intent.ACTION_VIEW); // 设置动作
                                                    Uri content_url = Uri
                                                            .parse(path1);
                                                    intent.setData(content_url); // 设置数据
                                                    getActivity()
                                                            .startActivity(intent);
                                                }
                                            })
                                    .setNeutralButton("取消", null)
                                    .create();
                            dialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
