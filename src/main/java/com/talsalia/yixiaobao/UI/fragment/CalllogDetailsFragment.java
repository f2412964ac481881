/*
 * Shows the per-call entries of one CallLogInfo in a list. newInstance stores the record in the
 * arguments Bundle and onCreate reads it back. onCreateView inflates the layout, then
 * onActivityCreated calls initView, which finds the ListView and binds a CallLogListAdapter over
 * getCallLogDetailsInfos(). setCallLogData later rebinds the list to another record and relies on
 * initView having run first, because it uses mLvCallLog.
 */
package com.talsalia.yixiaobao.UI.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.adapter.CallLogListAdapter;
import com.talsalia.yixiaobao.base.BaseFragment;
import com.talsalia.yixiaobao.bean.CallLogDetailsInfo;
import com.talsalia.yixiaobao.bean.CallLogInfo;

import java.util.ArrayList;

/**
 * 功能：通话联系人详情Fragment
 */

public class CalllogDetailsFragment extends BaseFragment {
    private View mView;
    /**
     * Bundle key shared by newInstance and onCreate; both must use the same string or the record
     * cannot be read back.
     */
    private static final String CALLLOGINFO = "CallLogInfo";
    private CallLogInfo mCallLogInfo;
    private ListView mLvCallLog;
    private Context mContext;
    private CallLogListAdapter mCallLogListAdapter;

    /**
     * Use this factory instead of the constructor: the record goes into the arguments Bundle,
     * which the framework keeps when it recreates the fragment. That is also why CallLogInfo has
     * to be Serializable.
     */
    public static CalllogDetailsFragment newInstance(CallLogInfo callLogInfo) {
        CalllogDetailsFragment cdf = new CalllogDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CALLLOGINFO, callLogInfo);
        cdf.setArguments(bundle);
        return cdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Without arguments mCallLogInfo stays null and initView leaves the list without an
        // adapter.
        if (getArguments() != null) {
            mCallLogInfo = (CallLogInfo) getArguments().getSerializable(CALLLOGINFO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       
        mView = inflater.inflate(R.layout.fragment_calllog_details, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mView is already inflated when initView looks up the list.
        initView();

    }

    @Override
    public void initView() {
        mLvCallLog = (ListView) mView.findViewById(R.id.lv_cotacts);
        if (mCallLogInfo!=null){
            ArrayList<CallLogDetailsInfo> callLogDetailsInfos = mCallLogInfo.getCallLogDetailsInfos();
            mCallLogListAdapter = new CallLogListAdapter(mContext, callLogDetailsInfos);
            mLvCallLog.setAdapter(mCallLogListAdapter);
        }

    }

    @Override
    public void initData() {

    }
    public void setCallLogData(CallLogInfo callLogInfo) {
        // Builds a fresh adapter instead of updating the old one; callLogInfo must not be null,
        // and mLvCallLog must already be set by initView.
        mCallLogListAdapter = new CallLogListAdapter(mContext,callLogInfo.getCallLogDetailsInfos());
        mLvCallLog.setAdapter(mCallLogListAdapter);
    }

}
