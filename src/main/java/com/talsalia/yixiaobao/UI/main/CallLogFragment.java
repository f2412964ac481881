/*
 * Shows the phone's call log as a paged list and handles dialling, per-number deletion, delete-all
 * and opening the contact details screen. Data arrives as EventBus events. CallLogData replaces
 * the list and wires up the adapter callbacks and scroll paging. updateCallLogList appends a page,
 * or replaces the list when the shared-preference flag needUpdate is set. Paging and refresh both
 * drive the PresenterCalllog singleton through its static start offset, then onInit and
 * requestEvent. The position field links a long-pressed row to the later delete result. isEdit
 * puts the screen into a mode that ignores long presses and detail taps.
 */
package com.talsalia.yixiaobao.UI.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.ContactDetailsActivity;
import com.talsalia.yixiaobao.UI.view.CalllogDialogFragment;
import com.talsalia.yixiaobao.adapter.CallLogAdapter;
import com.talsalia.yixiaobao.base.BaseFragment;
import com.talsalia.yixiaobao.bean.CallLogInfo;
import com.talsalia.yixiaobao.imp.CallLogDialogItemClickListener;
import com.talsalia.yixiaobao.presenter.PresenterCalllog;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.LogUtils;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 功能：通话记录Fragment
 */

public class CallLogFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener, CallLogAdapter.OndeleteNumberListener, CallLogAdapter.OnClickDetailsListener, CallLogDialogItemClickListener {
    private View mView;
    private ListView mCallLogListView;
    private ArrayList<CallLogInfo> mCallLogInfos = new ArrayList<>();
    private CallLogAdapter mCallLogAdapter;
    private TextView mIvTitleLeft;
    private TextView mIvTitleRight;
    /**
     * True while the edit mode opened from the long-press dialog is active; the right title button
     * ends it.
     */
    private boolean isEdit;
    private Context mContext;
    private CalllogDialogFragment mCdf;
    private static final String CONTACTSINFO = "ContactsInfo";

    private boolean isDeleteSucceed;
    /**
     * Index of the row a delete applies to. It is set on long press and by delete(number), and
     * read by deleteCallLog and showDeleteInfo. The position parameter of the item callbacks
     * shadows it, which is why onItemLongClick writes this.position.
     */
    private int position;
    private static final String CALLLOG_FRAGMENT = "CALLLOG_FRAGMENT";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        EventBus.getDefault().register(this);                           //注册事件
        // registerSticky also delivers events that were already posted as sticky; onDestroy
        // unregisters the fragment.
        EventBus.getDefault().registerSticky(this);                     //注册粘性事件
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept for the life of the instance; when it is reused, it is first
        // removed from the group returned by getRootView before being returned again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_call_log, container, false);
        } else {
            ViewGroup vg = (ViewGroup) mView.getRootView();
            vg.removeView(mView);
        }
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mCallLogListView is null only before the first initView, so a reused view is not looked
        // up or wired a second time.
        if (mCallLogListView == null) {
            initView();
        } 

    }

    @Override
    public void initView() {
        ((TextView) mView.findViewById(R.id.tv_title)).setText("通话记录");
        mCallLogListView = (ListView) mView.findViewById(R.id.lv_calllog);
        mIvTitleLeft = (TextView) mView.findViewById(R.id.iv_title_left);
        mIvTitleRight = (TextView) mView.findViewById(R.id.iv_title_right);
       
        mCallLogListView.setOnItemLongClickListener(this);
        mCallLogListView.setOnItemClickListener(this);
        mIvTitleLeft.setOnClickListener(this);
        mIvTitleRight.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a refresh requested through the needUpdate preference takes
        // effect when the screen comes back.
        needUpdate();
    }
    /**
     * 判断是否需要从通话记录数据库的最近开始更新，这个和数据库limit有关
     */

    private void needUpdate() {
        boolean isUpdate = (boolean) SPUtils.get(getActivity(), "needUpdate", false);
        if (isUpdate) {
            PresenterCalllog presenterCalllog = PresenterCalllog.getInstance(getActivity());
            // Resets the shared paging offset so the request starts from the newest entries. The
            // flag stays set until a list event clears it, which is how updateCallLogList knows to
            // replace rows instead of appending.
            PresenterCalllog.start = 0;
            presenterCalllog.onInit();
            presenterCalllog.requestEvent();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//列表单击
        // Tapping a row dials its phone1 number; unlike details and long press, this is not
        // blocked in edit mode.
        CallLogInfo contactInfo = (CallLogInfo) parent.getAdapter().getItem(position);
        MainActivity.getInstance().startDialActivity(contactInfo.getPhone1());
        

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {//列表长按
        // In edit mode a long press shows no dialog. Returning true in both cases consumes the
        // long press, so onItemClick does not also fire.
        if (!isEdit) {
            CallLogInfo contactInfo = (CallLogInfo) parent.getAdapter().getItem(position);
             mCdf = CalllogDialogFragment.newInstance(contactInfo);
            mCdf.show(getFragmentManager(), "CalllogDialogFragment");
            // The dialog reports back through deleteCallLog or deleteAllCallLog; the saved index
            // tells deleteCallLog which row to drop.
            mCdf.setCallLogDialogItemClickListener(this);
            this.position = position;
        }

        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_title_left:
                showDeleteDialog();
                break;
            case R.id.iv_title_right:
                // The right title button leaves edit mode: both title buttons are hidden and the
                // rows are redrawn in normal state.
                mIvTitleLeft.setVisibility(View.GONE);
                mIvTitleRight.setVisibility(View.GONE);
                mCallLogAdapter.setEditState(false);
                mCallLogAdapter.notifyDataSetChanged();
                isEdit = false;
                break;
        }
    }

    private void showDeleteDialog() {
        AlertDialog.Builder alerBuilder = new AlertDialog.Builder(mContext).setTitle("清除通话记录").
                setMessage("是否删除所有通话记录").setCancelable(true).setPositiveButton("确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null selection deletes every call log row the provider exposes; the
                        // local list is then emptied to match.
                        mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                                null, null);
                        mCallLogInfos.clear();
                        mCallLogAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("取消", null);
        alerBuilder.create().show();
    }

    @Override
    public void delete(String number) {
        // Deletes every entry whose NUMBER column equals the number; result is the count of rows
        // removed.
        int result = mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                CallLog.Calls.NUMBER + "=?", new String[]{number});
        // Finds the row by phone2 and keeps the last match. For example, with rows whose phone2
        // values are A, B, A and number A, position ends as 2. If nothing matches, position keeps
        // its previous value.
        for (int i = 0; i < mCallLogInfos.size(); i++) {
            if (number.equals(mCallLogInfos.get(i).getPhone2())) position = i;
        }
        showDeleteInfo(result > 0);
    }

    private void showDeleteInfo(boolean result) {
        // Exceptions from remove, such as an index past the end of the list, are caught and only
        // printed.
        try {
            if (result) {
                // The row at the saved position (the deleted number's row) is removed; it stands
                // for all the provider's entries of that number.
                mCallLogInfos.remove(position);
                mCallLogAdapter.notifyDataSetChanged();
                TUtlis.showToast(mContext, "删除成功");
            } else {
                TUtlis.showToast(mContext, "删除失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void clickDetails(CallLogInfo callLogInfo) {
        if (!isEdit) {
            LogUtils.i("testcalllog", callLogInfo.toString());
            // Packs the contact as an ordered list: name, phone1, the id as text, then the source
            // tag. It is passed under the ContactsInfo extra, so the positions carry the meaning;
            // for example, the id sits at index 2, as the log line shows.
            ArrayList<String> contactInfos = new ArrayList<>();
            contactInfos.add(callLogInfo.getName());
            contactInfos.add(callLogInfo.getPhone1());
            contactInfos.add(callLogInfo.getId() + "");
            contactInfos.add(CALLLOG_FRAGMENT);
            LogUtils.i("testlog", contactInfos.get(2));
            Intent intent = new Intent(mContext, ContactDetailsActivity.class);
            intent.putExtra(CONTACTSINFO, contactInfos);
            startActivity(intent);
        }

    }
    /**
     * Counts deliveries of both list events for the log messages.
     */
    public int deliveryCount = 0;

    @Subscriber(tag = "updateCallLogList")
    private void updateCallLogList(ArrayList<CallLogInfo> callLogListInfo) {
        deliveryCount++;
        LogUtils.i("updateCallLogList", "第" + deliveryCount + "执行了");
        LogUtils.i("传入的集合logInfos", callLogListInfo.toString());
        // When a refresh was requested, the old rows are dropped so the list starts again from
        // offset 0; otherwise the incoming page is appended.
        boolean isUpdate = (boolean) SPUtils.get(getActivity(), "needUpdate", false);
        if (isUpdate) {
            mCallLogInfos.clear();
        }
        mCallLogInfos.addAll(callLogListInfo);
        mCallLogAdapter = new CallLogAdapter(getActivity(), mCallLogInfos,this);
        mCallLogListView.setAdapter(mCallLogAdapter);
        mCallLogAdapter.notifyDataSetChanged();
        // Clearing the flag here makes the next page from scrolling append instead of replace.
        SPUtils.put(getActivity(), "needUpdate", false);
        Common.hideDialog();

    }

    @Subscriber(tag = "CallLogData")
    private void getCallLogData(ArrayList<CallLogInfo> callLogInfos) {
        // Unlike updateCallLogList, this always replaces the list, whatever the needUpdate flag
        // says.
        mCallLogInfos.clear();
        mCallLogInfos.addAll(callLogInfos);
        deliveryCount++;
        LogUtils.i("getCallLogData", "第" + deliveryCount + "执行了");
        LogUtils.i("传入的集合logInfos", callLogInfos.toString());
        mCallLogAdapter = new CallLogAdapter(getActivity(), mCallLogInfos, this);
        mCallLogListView.setAdapter(mCallLogAdapter);
        mCallLogAdapter.notifyDataSetChanged();
        LogUtils.i("getCallLogData", mCallLogInfos.toString());
       
        // The adapter callbacks are registered here through static setters. Per-number delete and
        // the details button reach this fragment only after a CallLogData event.
        CallLogAdapter.setOndeleteNumberListener(this);
        CallLogAdapter.setOnClickDetailsListener(this);
        mCallLogListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops with the last row visible, the offset moves by 50 and
                // another page is requested. For example, with 50 rows loaded, a last visible
                // index of 49 ≥ 49 triggers the load and start goes from 0 to 50.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mCallLogListView.getLastVisiblePosition() >= mCallLogInfos.size() - 1) {
                        LogUtils.i("   //开始加载");
                        PresenterCalllog presenterCalllog = PresenterCalllog.getInstance(getActivity());
                        PresenterCalllog.start += 50;
                        presenterCalllog.onInit();
                        presenterCalllog.requestEvent();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Clears the refresh flag so the next resume does not reload from the start.
        SPUtils.put(getActivity(), "needUpdate", false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void deleteCallLog(boolean isDeleteSucceed) {
        // On failure only the failure toast is shown. On success, the long-pressed row saved in
        // position is removed from the list.
        if (!isDeleteSucceed) {
            showDeleteInfo(isDeleteSucceed);
        } else {
            Common.showDialog(mContext, getString(R.string.delete_callLog));
            this.isDeleteSucceed = isDeleteSucceed;
            mCallLogInfos.remove(position);
            mCallLogAdapter.notifyDataSetChanged();
            Common.hideDialog();
        }
        // The dialog is dismissed in both branches.
        mCdf.dismiss();
    }

    @Override
    public void deleteAllCallLog() {
        // Enters edit mode: both title buttons appear and the adapter redraws its rows in edit
        // state. The left button then offers delete-all, and the right one leaves the mode.
        mIvTitleLeft.setVisibility(View.VISIBLE);
        mIvTitleRight.setVisibility(View.VISIBLE);
        mCallLogAdapter.setEditState(true);
        mCallLogAdapter.notifyDataSetChanged();
        isEdit = true;
        mCdf.dismiss();

    }

}
