/*
 * Shows a dialog of actions for one call log entry. newInstance stores the CallLogInfo in the
 * fragment arguments; onCreateView inflates the layout; onActivityCreated reads the entry back and
 * binds the buttons. "Delete" removes matching rows from the system call log and reports the
 * result to the listener. "Delete all" is delegated to the listener, and "add contact" opens the
 * contacts insert screen. setCallLogDialogItemClickListener must be called before a delete button
 * is clicked, because onClick calls the listener without a null check.
 */
package com.talsalia.yixiaobao.UI.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.CallLogInfo;
import com.talsalia.yixiaobao.imp.CallLogDialogItemClickListener;

/**
 * 话单页面拨号item长按时弹出的详情对话框
 */
public class CalllogDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView mTvNumber;
    private TextView mTvCancel;
    private TextView mTvDeleteCalllog;
    private TextView mTvDeleteAllCalllog;
    private TextView mTvAddContacts;
    private Context mContext;

    public static CalllogDialogFragment newInstance(CallLogInfo callLogInfo) {

        CalllogDialogFragment cdf = new CalllogDialogFragment();
        Bundle bundle = new Bundle();
        // Stored as Serializable in the arguments, so the entry survives the fragment being
        // recreated.
        bundle.putSerializable("callLogInfo", callLogInfo);
        cdf.setArguments(bundle);
        return cdf;
    }

    public void setCallLogDialogItemClickListener(CallLogDialogItemClickListener cdListener) {
        this.mCallLogDialogItemClickListener = cdListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        //设置无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mView = inflater.inflate(R.layout.dialog_calllog_layout, container);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // newInstance always sets arguments. An entry that is missing from them becomes an empty
        // CallLogInfo, so initView has an object to read.
        if (getArguments() != null) {
            if (getArguments().get("callLogInfo") != null) {
                mCallLogInfo = (CallLogInfo) getArguments().get("callLogInfo");
            } else {
                mCallLogInfo = new CallLogInfo();
            }
        }
        initView();
    }

    private CallLogInfo mCallLogInfo;
    private View mView;

    private void initView() {
        mTvNumber = (TextView) mView.findViewById(R.id.tv_number);
        mTvCancel = (TextView) mView.findViewById(R.id.tv_cancel);
        mTvDeleteCalllog = (TextView) mView.findViewById(R.id.tv_delete_calllog);
        mTvDeleteAllCalllog = (TextView) mView.findViewById(R.id.tv_delete_all_calllog);
        mTvAddContacts = (TextView) mView.findViewById(R.id.tv_add_contacts);

        mLineAddContacts = mView.findViewById(R.id.line_add_contacts);

        mTvCancel.setOnClickListener(this);
        mTvDeleteCalllog.setOnClickListener(this);
        mTvDeleteAllCalllog.setOnClickListener(this);
        mTvAddContacts.setOnClickListener(this);
        // The dialog displays getPhone2, while the delete and add-contact actions both use
        // getPhone1.
        mTvNumber.setText(mCallLogInfo.getPhone2());
    }

    private CallLogDialogItemClickListener mCallLogDialogItemClickListener;
    private View line_add_contacts;
    private View mLineAddContacts;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel://取消
                dismiss();
                break;
            case R.id.tv_delete_calllog://删除拨号记录
                //在手机通讯录数据库删除拨号记录
                boolean isDeleteCallLog = false;
                // The "number=?" selection deletes every system call log row with exactly this
                // number, not just the pressed entry. It returns the row count, so isDeleteCallLog
                // is true only if at least one row went. The dialog stays open; what happens next
                // is up to the listener.
                int deletedRows = mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number=?", new String[]{mCallLogInfo.getPhone1()});
                if (deletedRows > 0) {
                    isDeleteCallLog = true;
                }
                mCallLogDialogItemClickListener.deleteCallLog(isDeleteCallLog);
                break;
            case R.id.tv_delete_all_calllog://删除全部拨号记录
                mCallLogDialogItemClickListener.deleteAllCallLog();
                break;
            case R.id.tv_add_contacts://添加联系人
                // ACTION_INSERT on the Contacts URI opens the contacts app's new-contact screen
                // with the phone field pre-filled.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, mCallLogInfo.getPhone1());
                mContext.startActivity(intent);
                break;
            default:
                break;
        }

    }

}
