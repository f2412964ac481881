/*
 * Lists the membership plans fetched from the server and lets the user pick one to pay for.
 * loadHttp requests the list through AppActionImpl.GetAgentInfo. On success the list is shown; on
 * failure, or any code other than 1, a note is shown instead. Tapping a row opens
 * ChargeChooseActivity with that plan's price, name and id in AGENT_PAY mode. The list is reloaded
 * on every resume and again one second after any OK result.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.adapter.AgentAdapter;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.bean.AgentInfo;
import com.talsalia.yixiaobao.bean.AgentInfobean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.tools.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.linphone.core.Log;

public class AgentActivity extends Activity implements View.OnClickListener {

    private TextView agent_note, tv_agent_phone, tv_main_title;
    private RelativeLayout  rl_back;
    private ListView agent_apply;
    /**
     * Replaced wholesale by each successful response; the click listener reads whichever list is
     * current when the row is tapped.
     */
    private List<AgentInfo> list_agent = new ArrayList<AgentInfo>();

    private AgentAdapter mAdapter;
    private AccountFxInfo afi;
    /**
     * Main-thread handler, used only to delay the reload after a returned result.
     */
    private Handler handler;
    ImageView mIvTitleLeft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_apply);
        handler = new Handler();
        afi = AccountFxInfo.instace();
        ((TextView) this.findViewById(R.id.tv_title)).setText("成为会员");
        mIvTitleLeft = (ImageView) this.findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);
        tv_agent_phone = (TextView) this.findViewById(R.id.tv_agent_phone);
        agent_note = (TextView) this.findViewById(R.id.agent_note);
        agent_apply = (ListView) this.findViewById(R.id.agent_apply);
        // onResume also calls initData, so a fresh launch runs it twice and sends two requests.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left: {
                finish();
                break;
            }
            default:
                break;
        }

    }

    public void initData() {
        tv_agent_phone.setText(UserConfig.getInstance().phone);
        agent_apply.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position matches list_agent because the adapter is built from that same list
                // in initListView.
                AgentInfo ai = list_agent.get(position);
                ChargeChooseActivity.startAction(AgentActivity.this, ai.getPrice(), ai.getName(), ai.getId(), ChargeChooseActivity.AGENT_PAY);
            }
        });
        loadHttp(getApplicationContext());
    }

    @Override
    protected void onResume() {
        // Reloads the list each time the screen returns to the foreground, for example after a
        // payment screen closes.
        initData();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            // After an OK result, the list is fetched again after a 1000 ms delay, on top of the
            // reload in onResume.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initData();
                }
            }, 1000);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initListView() {
        // A new adapter is built for each response, so list_agent must already be assigned before
        // this runs.
        mAdapter = new AgentAdapter(getApplicationContext(), list_agent);
        agent_apply.setAdapter(mAdapter);
    }

    public void loadHttp(Context context) {
        AppActionImpl aai = new AppActionImpl(context);
        aai.GetAgentInfo(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                AgentInfobean aib = GsonUtils.fromJson(response, AgentInfobean.class);
                // A null parse result or any code other than 1 hides the list and shows the note.
                if (aib != null && aib.getCode() == 1) {
                    list_agent = aib.getData();
                    initListView();
                    agent_note.setVisibility(View.GONE);
                    agent_apply.setVisibility(View.VISIBLE);
                } else {
                    agent_note.setVisibility(View.VISIBLE);
                    agent_apply.setVisibility(View.GONE);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("erorr", error.toString());
                // Network errors fall back to the same note as a failed response.
                agent_note.setVisibility(View.VISIBLE);
                agent_apply.setVisibility(View.GONE);
            }
        });
    }

}
