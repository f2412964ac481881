/*
 * Shows the contacts from ContactMode in a list with a search field. Each resume reloads the
 * contacts on a worker thread and then rebuilds the list on the handler's thread. Each edit to the
 * search text rebuilds the adapter and filters it by the trimmed text. Tapping a row opens
 * ContactDetailsActivity in its contact mode.
 */
package com.talsalia.yixiaobao.UI.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.activity.ContactDetailsActivity;
import com.talsalia.yixiaobao.adapter.ContactAdapter;
import com.talsalia.yixiaobao.base.BaseFragment;
import com.talsalia.yixiaobao.bean.ContactInfo;
import com.talsalia.yixiaobao.mode.ContactMode;

import java.util.ArrayList;

/**
 * 功能：通讯录Fragment. The list is ContactMode.mContactsInfos, reloaded on every resume and
 * filtered by the search field.
 */
public class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener, TextWatcher {
    private static final String CONTACTSINFO = "ContactsInfo";
    private View mView;
    private EditText mEtSearch;
    private ListView mLvContact;
    private ContactAdapter mContactAdapter;
    /**
     * Created along with the fragment and bound to that thread's looper, which is where the reload
     * result is posted.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_contact, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view exists by now, so the list can show the contacts already loaded while onResume
        // starts a reload.
        initView();
    }

    @Override
    public void initView() {
        mEtSearch = (EditText) mView.findViewById(R.id.et_contact_search);
        mLvContact = (ListView) mView.findViewById(R.id.lv_contact);
        mLvContact.setEmptyView(mView.findViewById(R.id.tv_contact_empty));
        mLvContact.setOnItemClickListener(this);
        mEtSearch.addTextChangedListener(this);
        showList();
    }

    @Override
    public void initData() {
        // Reads the contacts again off the main thread; ContactMode updates its list on the main
        // thread before the list is shown again.
        final Context context = getActivity().getApplicationContext();
        new Thread() {
            public void run() {
                ContactMode.loadContacts(context);
                mHandler.post(new Runnable() {
                    public void run() {
                        // onDestroyView clears mView, so a reload that ends after the view is gone
                        // does not touch released views.
                        if (mView != null) {
                            showList();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mView = null;
    }

    /**
     * All contacts for an empty search field, else the adapter's filter over them. The adapter
     * gets a copy, since ContactMode replaces the content of its list when it reloads.
     */
    private void showList() {
        String key = mEtSearch.getText().toString().trim();
        // A new adapter each time means each search starts from the full list, not from the
        // previous filter's result.
        mContactAdapter = new ContactAdapter(getActivity(), new ArrayList<>(ContactMode.mContactsInfos), true);
        mLvContact.setAdapter(mContactAdapter);
        // After trimming, a search of only spaces counts as empty and shows every contact.
        if (key.length() > 0) {
            mContactAdapter.getFilter().filter(key);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Asks the list's adapter rather than ContactMode, so the position is read against the
        // rows the adapter shows.
        ContactInfo info = (ContactInfo) parent.getAdapter().getItem(position);
        // Order must match what ContactDetailsActivity reads: name, phone, id, then the tag that
        // picks the contact view.
        ArrayList<String> contacts = new ArrayList<>();
        contacts.add(info.getName());
        contacts.add(info.getPhone1());
        contacts.add(info.getId());
        contacts.add(CONTACTSINFO);
        Intent intent = new Intent(getActivity(), ContactDetailsActivity.class);
        intent.putExtra(CONTACTSINFO, contacts);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every keystroke, rebuilding and re-filtering the list.
        showList();
    }
}
