/*
 * Shows a bottom-anchored, full-width action dialog for a contact. The isContacts argument picks
 * the mode: an existing contact gets edit and delete, and anything else gets only "添加联系人".
 * onCreate keeps the context, onCreateDialog builds the dialog and inflates mView, and
 * onActivityCreated reads the argument and binds the buttons. Button presses are forwarded to
 * OnEditContactsListener as 1 (edit or add) or 2 (delete); only cancel dismisses the dialog.
 */
package com.talsalia.yixiaobao.UI.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;

/*
 * 联系人页面 编辑窗口
 */
public class ContactsEditDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String ISCONTACTS = "isContacts";
    private boolean isContacts = false;
    private Context mContext;
    private View mView;
    /**
     * Static, so each newInstance call overwrites it for every instance of this dialog.
     */
    private static String userId;

    public static ContactsEditDialogFragment newInstance(boolean isContacts, String user_id) {
        ContactsEditDialogFragment cdf = new ContactsEditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ISCONTACTS, isContacts);
        cdf.setArguments(bundle);
        userId = user_id;
        return cdf;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builder.show() creates and shows the dialog at once. setContentView then replaces its
        // content with the custom layout, and the window is moved to the bottom and stretched to
        // full width.
        AlertDialog dialog = new AlertDialog.Builder(mContext, R.style.dialog).show();

        mView = View.inflate(mContext, R.layout.item_edit_contacts_window, null);

        dialog.setContentView(mView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setAttributes(wlp);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initView();
    }

    private void initData() {
        if (getArguments() != null) {
            isContacts = getArguments().getBoolean(ISCONTACTS);
        }
    }

    private void initView() {

        TextView tv_edit_contacts = (TextView) mView.findViewById(R.id.tv_edit_contacts);
        TextView tv_del_contacts = (TextView) mView.findViewById(R.id.tv_del_contacts);
        TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        // In non-contact mode the first button is relabelled for adding, delete is hidden, and the
        // first button gets a different background.
        if (!isContacts) {
            tv_edit_contacts.setText("添加联系人");
            tv_del_contacts.setVisibility(View.GONE);
            tv_edit_contacts.setBackgroundResource(R.drawable.shape_edit_contacts_window_three);

        }
        tv_edit_contacts.setOnClickListener(this);
        tv_del_contacts.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    private OnEditContactsListener mOnEditContactsListener;

    public void setEditListener(OnEditContactsListener mOnEditContactsListener) {
        // Rejects a null listener up front. onClick calls the listener unchecked, so this must be
        // set before any action button is pressed.
        if (mOnEditContactsListener == null) {
            throw new NullPointerException("OnEditContactsListener  cannot is null");
        }
        this.mOnEditContactsListener = mOnEditContactsListener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_edit_contacts:
                // The same code, 1, is sent for both edit and add, so the listener must tell them
                // apart by knowing which mode it requested.
                mOnEditContactsListener.onEditContacts(1);
                break;
            case R.id.tv_del_contacts:
                mOnEditContactsListener.onEditContacts(2);
                break;
            default:
                break;
        }
    }

    /**
     * Receives 1 for edit or add and 2 for delete.
     */
    public interface OnEditContactsListener {
        void onEditContacts(int isEdit);
    }
}
