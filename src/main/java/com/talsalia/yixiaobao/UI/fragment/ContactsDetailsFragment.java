/*
 * Lists the phone numbers of one ContactInfo and dials the number the user taps. The contact
 * travels through the arguments Bundle from newInstance to onCreate. Once onCreateView has
 * inflated the layout, onActivityCreated calls initView, which binds a ContactsNumberAdapter and
 * registers this fragment as the adapter's click listener. Taps come back through clickDetails,
 * which hands the number to MainActivity.startDialActivity. setContactsData swaps in another
 * contact and needs initView to have run first.
 */
package com.talsalia.yixiaobao.UI.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.adapter.ContactsNumberAdapter;
import com.talsalia.yixiaobao.base.BaseFragment;
import com.talsalia.yixiaobao.bean.ContactInfo;

/**
 * 功能：联系人详情Fragment
 */

public class ContactsDetailsFragment extends BaseFragment implements ContactsNumberAdapter.OnClickCallNumber {
    private View mView;
    private static final String CONTACTSINFO = "ContactsInfo";
    private ContactInfo mContactInfo;
    private ListView mLvCotacts;
    private ContactsNumberAdapter mContactsNumberAdapter;
    private Context mContext;

    public static ContactsDetailsFragment newInstance(ContactInfo contactInfo) {
        ContactsDetailsFragment cdf = new ContactsDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CONTACTSINFO, contactInfo);
        cdf.setArguments(bundle);
        return cdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            mContactInfo = (ContactInfo) getArguments().getSerializable(CONTACTSINFO);
        }
    }

    @Override
    public void initView() {
        mLvCotacts = (ListView) mView.findViewById(R.id.lv_cotacts);
        // Without a contact in the arguments, the list stays empty and no click listener is
        // registered.
        if (mContactInfo != null) {
            mContactsNumberAdapter = new ContactsNumberAdapter(mContext, mContactInfo);
            mLvCotacts.setAdapter(mContactsNumberAdapter);
            // Registration goes through a static setter on the adapter class, not through this
            // adapter instance.
            ContactsNumberAdapter.setOnClickDetailsListener(this);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as the call log details screen, so both look up their list by the
        // id lv_cotacts.
        mView = inflater.inflate(R.layout.fragment_calllog_details, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    public void setContactsData(ContactInfo contactInfo) {
        mContactsNumberAdapter = new ContactsNumberAdapter(mContext,contactInfo);
        mLvCotacts.setAdapter(mContactsNumberAdapter);
    }

    @Override
    public void clickDetails(final String numbers) {
        // A null number is ignored and nothing is dialled.
        if (numbers != null) {
            MainActivity.getInstance().startDialActivity(numbers);
        }
    }
}
