/*
 * Shows the user's call records as a paged list that grows as the user scrolls. initView fetches
 * page 1 through HttpTask; each onLoad from LoadListView increments page and fetches the next one.
 * HttpTask makes the blocking HTTP call in the background, then parses on the main thread and
 * posts what=1 with the parsed records to mUIHandler. There they are appended to lists and the
 * adapter is created or refreshed. Every response, good or bad, also posts what=2 so the list's
 * loading state ends.
 */
package com.talsalia.yixiaobao.UI.activity.dial;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.UI.widget.LoadListView;
import com.talsalia.yixiaobao.adapter.HuJiAdapter;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.bean.HuJiaobean;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.HttpUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuJiaoActivity extends BaseActivity implements View.OnClickListener, LoadListView.ILoadListener {

    HuJiAdapter adapter;
    private LoadListView listview;
    /**
     * Starts at 1 and is incremented before each further request, even when the previous page
     * failed or was empty.
     */
    int page = 1;
    private ImageView mIvTitleLeft;
    private SharedPreferences myShared;
    private SharedPreferences.Editor editor;
    /**
     * Holds every page received so far; the adapter is always given this whole list, not just the
     * new page.
     */
    ArrayList<HuJiaobean> lists = new ArrayList<>();
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null != msg.obj) {
                        try {
                            // The unchecked cast relies on onPostExecute being the only sender of
                            // what=1, and it always sends a List of HuJiaobean.
                            List<HuJiaobean> list = (List<HuJiaobean>) msg.obj;
                            if (null != list) {
                                lists.addAll(list);
                                showListView(lists);
                                listview.loadComplete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:
                    try {
                        listview.loadComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hujiao);
        initView();
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("我的话单");
        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);

        listview = (LoadListView) findViewById(R.id.list_view);
        new HttpTask().execute(page + "");
    }

    private void showListView(List<HuJiaobean> list) {
        if (adapter == null) {
            // The load listener is attached only when the first non-empty page arrives, so onLoad
            // cannot fire before then.
            listview.setInterface(this);
            adapter = new HuJiAdapter(HuJiaoActivity.this, list);
            listview.setAdapter(adapter);
        } else {
            // Later pages refresh the existing adapter with the accumulated list instead of
            // replacing it.
            adapter.onDateChange(list);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
        }
    }

    @Override
    public void onLoad() {
        page++;
        // Requests the next page; results arrive through onPostExecute and are appended, never
        // replacing earlier pages.
        new HttpTask().execute(page + "");
    }

    class HttpTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpUtils http = new HttpUtils();
            String phone = (String) SPUtils.get(HuJiaoActivity.this, "user_phone", "");
            // Same parameters and signature as DialMode.getData, but with the CALLLOG action and
            // paging fields.
            String agent_id = Common.getValueForPro(getResources().openRawResource(R.raw.aicall), getString(R.string.setting_reg_agent_id));
            String code = MD5.toMD5(phone + "YOUR_SIGN_SALT" + agent_id);
            String[] keys = {"action", "phone", "agent_id", "code", "p", "num"};
            // "p" carries the page number passed to execute; "num" is sent empty.
            String[] values = {"CALLLOG", phone, agent_id, code, params[0], ""};
            return http.getJson("http://api.dialer.example/icallApi.php", keys, values, 1);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("呼叫记录", result);
            JSONObject jo;
            try {
                // A body that is not JSON throws here and is only logged, but the loading state is
                // still ended below.
                jo = new JSONObject(result);
                // optInt returns 0 when "code" is absent, which matches no case and shows nothing.
                int status = jo.optInt("code");
                switch (status) {
                    case 1:
                        // Parses the body a second time; jo already holds the same object.
                        JSONObject jsonOuter = new JSONObject(result);
                        JSONArray data = jsonOuter.optJSONArray("data");
                        // optJSONArray gives null when "data" is missing or not an array, and then
                        // no list message is sent.
                        if ((null != data) && !"".equals(data)) {
                            HuJiaobean cz;
                            List<HuJiaobean> list = new ArrayList<HuJiaobean>();
                            for (int i = 0; i < data.length(); i++) {
                                // getString throws on any missing field, which abandons the whole
                                // page, including records already parsed.
                                String called = data.getJSONObject(i).getString("called");
                                String caller = data.getJSONObject(i).getString("caller");
                                String calltime = data.getJSONObject(i).getString("calltime");
                                String calltype = data.getJSONObject(i).getString("calltype");

                                String endtime = data.getJSONObject(i).getString("endtime");
                                String prefixprice = data.getJSONObject(i).getString("prefixprice");

                                String price = data.getJSONObject(i).getString("price");
                                String starttime = data.getJSONObject(i).getString("starttime");
                                cz = new HuJiaobean(called, caller, calltime, calltype, endtime, prefixprice, price, starttime);
                                list.add(cz);
                            }
                            // Message 1 is queued before message 2 below, so the records are
                            // appended before the second loadComplete.
                            Message msgs = mUIHandler.obtainMessage(1);
                            msgs.obj = list;
                            msgs.sendToTarget();
                        }
                        break;
                    case 2:
                        TUtlis.showToast(HuJiaoActivity.this, "暂无数据!");
                        break;
                    case 101:
                        TUtlis.showToast(HuJiaoActivity.this, "验证串错误!");
                        break;
                    case 102:
                        TUtlis.showToast(HuJiaoActivity.this, "参数不完整!");
                        break;
                    case 103:
                        TUtlis.showToast(HuJiaoActivity.this, "接口请求错误!");
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Always sent, after error codes and parse failures too, so the list leaves its
            // loading state even when nothing was added.
            mUIHandler.obtainMessage(2).sendToTarget();
        }
    }
}
