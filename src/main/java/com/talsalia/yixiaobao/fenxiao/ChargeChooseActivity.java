/*
 * Runs the payment-method screen: the caller passes a price, a description, a goods id and an
 * order type, and the user then picks Alipay or WeChat. A click stores the chosen method in
 * paytype and places a server order under a new local order id, through loadHttp for an agent
 * charge or GetPackage for a package. On server code 1 the response callback calls alipay or wxPay
 * with a notify URL. Alipay runs PayTask on a worker thread and posts the result to mHandler.
 * WeChat fetches a prepay order in GetPrepayIdTask and sends the pay request back on the UI
 * thread.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.alipay.AlipayConstants;
import com.talsalia.yixiaobao.alipay.AlipayMain;
import com.talsalia.yixiaobao.alipay.PayResult;
import com.talsalia.yixiaobao.bean.JRegBean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.tools.GsonUtils;
import com.talsalia.yixiaobao.wxapi.Util;
import com.talsalia.yixiaobao.wxapi.WechatConstants;
import com.talsalia.yixiaobao.wxapi.wxPayMain;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChargeChooseActivity extends Activity implements
        View.OnClickListener {
	
    /**
     * Values for the "type" extra: they pick which server order call a click makes, and the two
     * order calls use different notify URLs.
     */
    public static final int AGENT_PAY = 0;
    
    public static final int PACKAGE_PAY = 1;
    
    /**
     * Message codes handled by mHandler; in this class they only produce a toast.
     */
    public static final int SERVER_PAY_FAIL = 102;
    
    public static final int SERVER_PAY_SUCCESS = 101;
	
	Context mContext;
    
    ImageView mIvTitleLeft;
    
    private TextView tv_main_title;
    
    private RelativeLayout rl_back;
    
    private RelativeLayout rl_charge_alipay,rl_charge_wechat;
    
    private TextView tv_agent_phone;
    
    /**
     * Stays -1 if the extra is missing, and then neither order branch in onClick matches, so a
     * click does nothing.
     */
    private int type = -1;
    
    private String price = "0";
    
    private String body = "";
    
    private String gid = "";
    
    private AlipayMain alipayMain;
    
    private wxPayMain wxPayMain ;
    
    /**
     * Set to 1 for Alipay or 2 for WeChat by onClick, sent to the server as a string, and read
     * again inside the response callbacks. The value used is whichever row was tapped most
     * recently, not the one tapped when that order was sent.
     */
    private int paytype = -1; 
    
    /**
     * Uses request code 1000; the caller's onActivityResult gets RESULT_OK only after a successful
     * Alipay payment.
     */
    public static void startAction(Activity context, String price, String body, String gid, int type) {
    	Intent intent = new Intent(context, ChargeChooseActivity.class);
    	intent.putExtra("price", price);
        intent.putExtra("body", body);
        intent.putExtra("gid", gid);
        intent.putExtra("type", type);
    	context.startActivityForResult(intent, 1000);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_choose);
        mContext = this;
        alipayMain = new AlipayMain();
        // The IWXAPI is created without an app id here and handed to wxPayMain, which owns all
        // later WeChat calls.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this,null);
		wxPayMain = new wxPayMain(msgApi);
        ((TextView)findViewById(R.id.tv_title)).setText("选择支付方式");
        mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);
        rl_charge_alipay=(RelativeLayout)findViewById(R.id.rl_charge_alipay);
        rl_charge_wechat=(RelativeLayout)findViewById(R.id.rl_charge_wechat);
        tv_agent_phone=(TextView)findViewById(R.id.tv_agent_phone);
    	rl_charge_alipay.setOnClickListener(this);
    	rl_charge_wechat.setOnClickListener(this);
        // Runs after the views are bound because initData writes the stored phone number into
        // tv_agent_phone.
        initData();
    }
    
    public void initData(){
    	tv_agent_phone.setText(UserConfig.getInstance().phone);
        price = getIntent().getStringExtra("price");
        body = getIntent().getStringExtra("body");
        gid = getIntent().getStringExtra("gid");
        type = getIntent().getIntExtra("type", -1);
    }
    
    
    /**
     * 重载方法
     * */
	@Override
	public void onClick(View v) {
		// Both pay rows follow the same path and differ only in the paytype stored before the
		// order request is made.
		switch(v.getId()){
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.rl_charge_alipay:
				paytype = 1;
				switch(type){
					case AGENT_PAY:
						loadHttp(getApplicationContext(),orderid());
						break;
					case PACKAGE_PAY:
						GetPackage(getApplicationContext(),orderid());
						break;
				}
				break;
			case R.id.rl_charge_wechat:
				paytype = 2;
				switch(type){
				case AGENT_PAY:
					loadHttp(getApplicationContext(),orderid());
					break;
				case PACKAGE_PAY:
					GetPackage(getApplicationContext(),orderid());
					break;
				}
				break;
		}
	}

	    /**
	     * Builds "D", then a 14-digit yyyyMMddHHmmss timestamp, then five digits taken after "0."
	     * of a random double, for 20 characters in all. For example a random value of 0.123456789
	     * adds "12345".
	     */
	    public String orderid()  {
	        SimpleDateFormat format3 = new SimpleDateFormat("yyyyMMddHHmmss");
	        String d = format3.format(new Date());
	        String i = null;
	        try {
	            i = (String.valueOf(Math.random())).substring(2, 7);
	        } catch (Exception e) {
	            i = (String.valueOf(Math.random())).substring(2, 7);
	        }
	        return "D" +d+ i;
	    }

    /**
     * call alipay sdk pay. 调用SDK支付
     * 
     */
    private void alipay(String orderid,String callback) {
    	// If the merchant constants are empty, a dialog is shown and nothing is paid; pressing OK
    	// refreshes the main screen's account info and closes this screen.
    	if (TextUtils.isEmpty(AlipayConstants.PARTNER) ||
                TextUtils.isEmpty(AlipayConstants.RSA_PRIVATE) ||
                TextUtils.isEmpty(AlipayConstants.SELLER)) {
            new AlertDialog.Builder(this)
                    .setTitle("警告")
                    .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialoginterface, int i) {
                                	MainActivity.mHandler.sendMessage(MainActivity.mHandler.obtainMessage(MainActivity.FLASH_ACCOUNT_INFO, null));
                                    finish();
                                }
                            }).show();
            return;
        }
        // body is passed as both the subject and the description, and the caller's notify URL is
        // embedded in the order string before signing.
        String orderInfo = alipayMain.getOrderInfo(body, body, ""+price,orderid,callback);
    	String payInfo=alipayMain.sign(orderInfo);
    	// If encoding throws, payInfo keeps the raw signature and the payment still proceeds.
    	try {
			 payInfo = URLEncoder.encode(payInfo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}catch (Exception e) {
            Toast.makeText(getApplicationContext(), "支付失败，请稍候再试", Toast.LENGTH_SHORT).show();
        }
    	// The request string is the order info, then &sign="<encoded signature>", then the sign
    	// type part, which is the layout PayTask.pay receives.
    	final String info = orderInfo + "&" + "sign=" + '\"' + payInfo + '\"' + "&"
                + alipayMain.getSignType();
    	// PayTask.pay is run off the UI thread, and the result string goes back through mHandler
    	// with what = 1 so that it is handled on the main thread.
    	Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
            	 // 构造PayTask 对象
                PayTask alipay = new PayTask(ChargeChooseActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(info);

                Message msg = mHandler.obtainMessage();
                // 1: 支付宝支付结果
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        rl_charge_alipay.setEnabled(true); 
    }
    
    /**
     * wxPay. 调用微信支付
     * 
     */
    private void wxPay(String orderid,String callback) {
    	// An APP_ID of five characters or fewer is treated as not configured: the user sees a
    	// toast, the account info is refreshed, and the screen closes.
    	if (WechatConstants.APP_ID.length() > 5) {
			GetPrepayIdTask getPrepayId = new GetPrepayIdTask();
			List<String> list = new ArrayList<String>();
			list.add(body);
			// The price string is multiplied by 100 and truncated, so "12.5" gives 1250. The list
			// order (body, amount, order id, callback) must match the index order read in
			// doInBackground.
			int p = (int)(Float.valueOf(price) * 100);
			list.add(p+"");
			list.add(orderid);
			list.add(callback);
			getPrepayId.execute(list);
			rl_charge_wechat.setEnabled(true); 
		} else {
			Toast.makeText(getApplicationContext(), "暂无支付参数，请稍候再试", Toast.LENGTH_SHORT).show();
			MainActivity.mHandler.sendMessage(MainActivity.mHandler.obtainMessage(MainActivity.FLASH_ACCOUNT_INFO, null));
            finish();
		}
    }
    
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and can show toasts and finish the screen.
	 */
	private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: {
                PayResult payResult = new PayResult((String) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                	MainActivity.mHandler.sendMessage(MainActivity.mHandler.obtainMessage(MainActivity.FLASH_ACCOUNT_INFO, null));
                	setResult(RESULT_OK);
                     finish();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(getApplicationContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();

                    }
                }
                break;
            }
            // Codes 2, SERVER_PAY_SUCCESS and SERVER_PAY_FAIL only show a toast and leave the
            // screen open.
            case 2: {
                Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
            case SERVER_PAY_SUCCESS: {
                Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                break;
            }
            case SERVER_PAY_FAIL: {
                Toast.makeText(mContext, "支付失败，请联系商家", Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
            }
        };
    };
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
    
    /**
     * 充值下单
     * */
    public void loadHttp(Context context,final String orderid){
        // Registers the agent charge order on the server, sending the order id, the goods id,
        // paytype as a string and a fixed "1" argument. A null parse result or a Volley error is
        // only dropped or logged, so the user stays on this screen with no message.
        AppActionImpl aai = new AppActionImpl(context);
        aai.SetPayOrder(orderid, gid, ""+paytype, "1", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject arg0) {
                JRegBean jrb = GsonUtils.fromJson(arg0, JRegBean.class);
                if (jrb != null) {
                    if (jrb.getCode() == 1) {
                    	if(ChargeChooseActivity.this.paytype == 1){
                    		// The notify URL depends on both the order kind and the payment
                    		// method; package orders use a different pair below.
                    		alipay(orderid, "http://pay.example/fx_alipayback.php");
                    	}else{
                    		wxPay(orderid, "http://pay.example/fx_wxback.php");
                    	}
                    } else {
                        Toast.makeText(getApplicationContext(), jrb.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("erorr", arg0.toString());
            }
        });
    }
    
    /**
     * 购买套餐下单
     * */
    public void GetPackage(Context context , final String orderid){
    	// Same flow as loadHttp but calls the package-order endpoint, which takes no fourth
    	// argument, and uses the package notify URLs.
    	AppActionImpl aai = new AppActionImpl(context);
        aai.OrderPackageInfo(orderid, gid, ""+paytype, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject arg0) {
                JRegBean jrb = GsonUtils.fromJson(arg0, JRegBean.class);
                if (jrb != null) {
                    if (jrb.getCode() == 1) {
                    	if(ChargeChooseActivity.this.paytype == 1){
                    		alipay(orderid, "http://pay.example/alipayback.php");
                    	}else{
                    		wxPay(orderid, "http://pay.example/wxback.php");
                    	}
                    } else {
                        Toast.makeText(getApplicationContext(), jrb.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.e("erorr", arg0.toString());
            }
        });
    }
    

	/**
	 * wxPay. 调用微信支付
	 */
	private class GetPrepayIdTask extends AsyncTask<List<String>, Void, Map<String, String>> {
		/**
		 * A progress dialog is shown from onPreExecute until onPostExecute, covering the network
		 * round trip to the unified order API.
		 */
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ChargeChooseActivity.this, "提示", "正在支付");
		}

		/**
		 * The calls run in this order on the shared wxPayMain: store the unified order result,
		 * build the pay request, dismiss the dialog, then send the request to WeChat.
		 */
		@Override
		protected void onPostExecute(Map<String, String> result) {
			// weixin支付
			wxPayMain.setResultnifiedorder(result);
			wxPayMain.genPayReq();
			if (dialog != null) {
				dialog.dismiss();
			}
			wxPayMain.sendPayReq();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * params[0] is the four-item list built in wxPay. Any exception is swallowed, so map stays
		 * null and that null is what onPostExecute receives.
		 */
		@Override
		protected Map<String, String> doInBackground(List<String>... params) {
			Map<String, String> map = null;
			try {
				// 这里不能操作UI，因为运行在线程中
				String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
				Log.e("PayActivity", params[0].get(0));
				String entity = wxPayMain.genProductArgs(params[0].get(0), params[0].get(1), params[0].get(2),params[0].get(3));
				Log.e("orion", entity);
				byte[] buf = Util.httpPost(url, entity);
				// The response bytes are decoded with the platform default charset before the XML
				// is parsed into a map.
				String content = new String(buf);
				Log.e("orion", content);
				map = wxPayMain.decodeXml(content);
			} catch (Exception e) {
			}
			return map;
		}
	}
}
