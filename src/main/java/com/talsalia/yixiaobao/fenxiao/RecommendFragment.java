/*
 * Shows the distribution account page as a cached view filled from the shared AccountFxInfo and
 * UserConfig singletons, with entry rows that open other screens. onCreateView inflates the layout
 * once, derives agent_id from a raw resource, and builds a request signature. It then wires every
 * row to onClick and calls initData, which fills the labels and, when the network is up, asks the
 * server through loadPartner whether the user is a partner. initData runs again 1.5 s after each
 * resume, and 1 s after the account-info screen returns RESULT_OK, so edits made elsewhere reach
 * the labels. Most rows check afi.isagent and show a toast instead of opening their screen for
 * non-agents.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.MyLauncherActivity;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.WebActivity;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.bean.PartnerData;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.fxnet.Util;
import com.talsalia.yixiaobao.linpone.NetWorkUtils;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.LogUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 推荐Fragment
 */
public class RecommendFragment extends Fragment implements View.OnClickListener {
    public Handler mHandler;
    /**
     * Request code for the account-info screen; onActivityResult refreshes the page only for this
     * code.
     */
    public static int SETUSER_ICON = 5001;
    private View view;
    private ImageView mine_logo;
    private RelativeLayout user_commission, agent_lower, account_cord, account_cash, account_manager, account_explain,
            account_extension, account_member, account_jiaming, account_charge;
    private TextView account_num, account_commission, account_balance, user_nickname, user_phone, tv_up;
    private LinearLayout recommed_info;

    private AccountFxInfo afi;
    private String agent_id;
    private String code;
    /**
     * Created on the UI thread in onCreateView, so the delayed refresh runnables posted to it run
     * on the main thread.
     */
    private Handler handler;
    UserConfig config;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and initialised only once per fragment instance; later calls reuse
        // it, keeping the labels and listeners already set.
        if (view == null) {
            view = inflater.inflate(R.layout.chatlist, container, false);
            config = UserConfig.getInstance();
            afi = AccountFxInfo.instace();
            handler = new Handler();
            // agent_id is looked up in the aicall raw resource by the key held in
            // setting_reg_agent_id. code signs requests as the MD5 of the phone, a fixed string
            // and agent_id, in that order. Both are computed only here, when the view is first
            // built.
            agent_id = Common.getValueForPro(getResources().openRawResource(R.raw.aicall), getString(R.string.setting_reg_agent_id));
            code = MD5.toMD5(config.phone + "SIGN_KEY_PLACEHOLDER" + agent_id);
            initView(view);
            initData();
        }
        // A reused view may still be attached to the container from the previous onCreateView; it
        // is detached first because a view that already has a parent can't be added to another.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initData() {
        user_phone.setText(config.phone);
        // The avatar is fetched only when the icon string is longer than five characters. Picasso
        // shows the aa drawable while loading and on failure, and fit() plus centerCrop() scale
        // the image to the ImageView.
        if (afi.icon.length() > 5) {
            try {
                Picasso.with(getActivity()).load(afi.icon).error(R.drawable.aa).placeholder(R.drawable.aa).fit().centerCrop().into(mine_logo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The nickname label is written only when level_name is non-empty, as "name(level)", or as
        // "未设置(level)" when no nickname is set; otherwise it keeps its previous text.
        if (Util.isNull(afi.nickname)) {
            if (!Util.isNull(afi.level_name))
                user_nickname.setText("未设置(" + afi.level_name + ")");
        } else {
            if (!Util.isNull(afi.level_name))
                user_nickname.setText(afi.nickname + "(" + afi.level_name + ")");
        }
        Log.i("昵称", afi.nickname + "");
        // The member count is the sum of the three level counters, e.g. 4 + 2 + 1 is shown as
        // "7个".
        int num = afi.level1 + afi.level2 + afi.level3;

        account_num.setText(num + "个");
        account_commission.setText(afi.w_cash + "元");
        account_balance.setText(afi.z_cash + "元");
        // The partner check is skipped offline, so tv_up then keeps whatever visibility and text
        // it had.
        if (NetWorkUtils.isNetWorkAvailable(getActivity().getApplicationContext()))
            loadPartner();

    }

    private void initView(View v) {
        account_balance = (TextView) v.findViewById(R.id.account_balance);
        account_commission = (TextView) v.findViewById(R.id.account_commission);
        account_num = (TextView) v.findViewById(R.id.account_num);
        mine_logo = (ImageView) v.findViewById(R.id.mine_logo);
        v.findViewById(R.id.logout).setOnClickListener(this);
        user_commission = (RelativeLayout) v.findViewById(R.id.user_commission);
        agent_lower = (RelativeLayout) v.findViewById(R.id.agent_lower);
        account_cord = (RelativeLayout) v.findViewById(R.id.account_cord);
        account_cash = (RelativeLayout) v.findViewById(R.id.account_cash);
        account_manager = (RelativeLayout) v.findViewById(R.id.account_manager);
        account_explain = (RelativeLayout) v.findViewById(R.id.account_explain);
        account_extension = (RelativeLayout) v.findViewById(R.id.account_extension);
        account_member = (RelativeLayout) v.findViewById(R.id.account_member);
        account_charge = (RelativeLayout) v.findViewById(R.id.account_charge);
        account_jiaming = (RelativeLayout) v.findViewById(R.id.account_jiaming);
        user_nickname = (TextView) v.findViewById(R.id.user_nickname);
        user_phone = (TextView) v.findViewById(R.id.user_phone);
        tv_up = (TextView) v.findViewById(R.id.tv_up);
        tv_up.setOnClickListener(this);
        recommed_info = (LinearLayout) v.findViewById(R.id.recommed_info);
        account_jiaming.setOnClickListener(this);
        mine_logo.setOnClickListener(this);
        user_commission.setOnClickListener(this);
        agent_lower.setOnClickListener(this);
        account_cord.setOnClickListener(this);
        account_cash.setOnClickListener(this);
        account_manager.setOnClickListener(this);
        account_explain.setOnClickListener(this);
        account_extension.setOnClickListener(this);
        account_member.setOnClickListener(this);
        recommed_info.setOnClickListener(this);
        account_charge.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes 1.5 s after each resume so values changed by other screens show up; isAdded()
        // guards against the fragment having been detached during the delay, when getActivity()
        // would be null.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isAdded())
                    initData();
            }
        }, 1500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the account-info screen triggers a refresh, delayed by one
        // second; other results go straight to the superclass.
        if (SETUSER_ICON == requestCode && resultCode == Activity.RESULT_OK) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (isAdded())
                        initData();
                }
            }, 1000);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_logo:// 身份信息
            // The avatar and the info block fall through to the same case and are started for a
            // result, so a successful return reaches onActivityResult.
            case R.id.recommed_info:
                Intent intent0 = new Intent(getActivity(), AccoutInfoActivity.class);
                startActivityForResult(intent0, SETUSER_ICON);
                break;
            case R.id.tv_up: // 我要升级
                // The target depends only on isagent, not on the partner state that loadPartner
                // writes into this label.
                if (afi.isagent) {
                    Intent tvup1 = new Intent(getActivity(), PartnerApplyActivity.class);
                    startActivity(tvup1);
                } else {
                    Intent tvup2 = new Intent(getActivity(), AgentActivity.class);
                    startActivity(tvup2);
                }
                break;
            case R.id.user_commission: //用户佣金
                if (afi.isagent) {
                    Intent intent1 = new Intent(getActivity(), AccountActivity.class);
                    startActivity(intent1);
                } else {
                    Toast.makeText(getActivity(), "需要成为会员才能使用用户佣金", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.agent_lower: //代理下级
                if (afi.isagent) {
                    Intent intent2 = new Intent(getActivity(), LowerListActivity.class);
                    startActivity(intent2);
                } else {
                    Toast.makeText(getActivity(), "需要成为会员才能使用下级代理", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.account_member: //成为会员
                Intent intent3 = new Intent(getActivity(), AgentActivity.class);
                startActivity(intent3);
                break;
            case R.id.account_charge: //会员专享
                if (afi.isagent) {
                    Intent intent8 = new Intent(getActivity(), MemberPackageActivity.class);
                    startActivity(intent8);
                } else {
                    Toast.makeText(getActivity(), "需要成为会员才能使用会员专享套餐", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.account_explain: //用户说明
                Intent intent4 = new Intent(getActivity(), WebActivity.class);
                intent4.putExtra("web_url", "http://biz.example/exp/");
                startActivity(intent4);
                break;
            case R.id.account_extension: //我的推广
                if (afi.isagent) {
                    Intent intent5 = new Intent(getActivity(), MyQRCodeActivity.class);
                    // The promotion link carries the user's uid as the pk parameter and is handed
                    // to the QR-code screen.
                    intent5.putExtra("url", "http://biz.example/reg/index.php?pk=" + config.uid);
                    startActivity(intent5);
                    Log.i("二维码", "http://biz.example/reg/index.php?pk=" + config.uid);
                } else {
                    Toast.makeText(getActivity(), "需要成为会员才能使用我的推广", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.account_jiaming: //招代理
                Intent intent7 = new Intent(getActivity(), WebActivity.class);
                intent7.putExtra("web_url", "http://biz.example/zdl/");
                startActivity(intent7);
                break;
            case R.id.account_cord: //账户流水
                if (afi.isagent) {
                    Intent intent9 = new Intent(getActivity(), AccountListActivity.class);
                    startActivity(intent9);
                } else {
                    Toast.makeText(getActivity(), "需要成为会员才能使用账户流水", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.account_cash: //我的提现
                if (afi.isagent) {
                    Intent intent10 = new Intent(getActivity(), CashListActivity.class);
                    startActivity(intent10);
                } else {
                    Toast.makeText(getActivity(), "需要成为会员才能使用提现记录", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.account_manager: //银行卡管理
                if (afi.isagent) {
                    Intent intent11 = new Intent(getActivity(), TestCodeActivity.class);
                    // LOAD_BANK tells TestCodeActivity to open bank-card management once the
                    // secondary password passes.
                    intent11.putExtra("load_type", TestCodeActivity.LOAD_BANK);
                    startActivity(intent11);
                } else {
                    Toast.makeText(getActivity(), "需要成为会员才能使用银行卡管理", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.logout: //注销
                logOut();
                break;
            default:
                break;
        }
    }

    /**
     * Logs out by blanking the stored phone, password and uid and starting the launcher screen. It
     * then calls exit() on the main activity if one is registered, clears the account info and
     * finishes that activity; the launcher is started before the main activity is finished.
     */
    private void logOut() {
        SPUtils.put(getActivity(), "user_phone", "");
        SPUtils.put(getActivity(), "user_psw", "");
        SPUtils.put(getActivity(), "user_uid", "");
        getActivity().startActivity(new Intent(getActivity(), MyLauncherActivity.class));
        MainActivity instance = MainActivity.getInstance();
        if (instance != null)
            instance.exit();
        AccountFxInfo.instace().clean(getActivity());
        if (instance != null)
            instance.finish();
    }

    public void loadPartner() {
        LogUtils.e("id=" + agent_id);
        // Posts the phone, agent_id and signature with action FX_CHK_HEHUOREN; tv_up is made
        // visible and labelled only inside onResponse.
        OkHttpUtils
                .post()
                .addParams("action", "FX_CHK_HEHUOREN")
                .addParams("phone", config.phone)
                .addParams("agent_id", agent_id)
                .addParams("code", code)
                .url("http://biz.example/icallApi.php")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // The toast is shown only while the fragment is attached, since
                        // getActivity() would otherwise be null.
                        if (isAdded())
                            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        PartnerData partnerData = null;
                        // A body that fails to parse leaves partnerData null and is treated like a
                        // non-partner reply.
                        try {
                            partnerData = gson.fromJson(response, PartnerData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tv_up.setVisibility(View.VISIBLE);
                        // Code 1 marks a partner. Otherwise, agents are flagged as non-partners
                        // and offered the agent upgrade, while for non-agents ispartner is left as
                        // it was and the label offers membership.
                        if (partnerData != null && partnerData.getCode() == 1) {
                            afi.ispartner = true;
                            tv_up.setText("代理中心");
                        } else {
                            if (afi.isagent) {
                                afi.ispartner = false;
                                tv_up.setText("升级为代理");
                            } else {
                                tv_up.setText("升级为会员");
                            }
                        }
                    }
                });
    }
}
