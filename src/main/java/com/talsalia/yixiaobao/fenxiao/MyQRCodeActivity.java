/*
 * Shows the user's referral QR code and a referrer line. The "url" Intent extra is both the QR
 * content and the link passed to the share sheet. initData reads the extra and the referrer from
 * the AccountFxInfo singleton, then initQR draws the bitmap. Tapping the share area calls
 * showShare with the same string.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.zxing.WriterException;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.db.DBManager;
import com.talsalia.yixiaobao.fxnet.EncodingHandler;
import com.talsalia.yixiaobao.fxnet.Util;

/**
 * 我的二维码
 */
public class MyQRCodeActivity extends Activity implements View.OnClickListener {
	private TextView tv_main_title;
	private RelativeLayout rl_back;
	private ImageView mIvTitleLeft;
	private RelativeLayout qr_share;
	private ImageView iv_qrcode;
	private TextView qr_recommend;
	private TextView qr_url;
	private String contentString = "";
	private AccountFxInfo afi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_qrcode);
		afi = AccountFxInfo.instace();
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("我的二维码");
		mIvTitleLeft = (ImageView) findViewById(R.id.iv_title_left);
		mIvTitleLeft.setImageResource(R.drawable.icon_back);
		mIvTitleLeft.setOnClickListener(this);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		qr_url = (TextView) findViewById(R.id.qr_url);
		qr_share = (RelativeLayout) findViewById(R.id.qr_share);
		qr_recommend = (TextView) findViewById(R.id.qr_recommend);
		qr_share.setOnClickListener(this);
		initData();
	}

	public void initData() {
		// The "url" extra is both the QR content and the share link. If the extra is missing,
		// contentString is null, and initQR shows "无数据" with no image.
		contentString = getIntent().getStringExtra("url");
		// The referrer line is set only when Util.isNull reports a parent nickname. It shows the
		// parent's phone with the nickname in parentheses.
		if (!Util.isNull(afi.parent_nickname)) {
			qr_recommend.setText("推荐人：" + afi.parent_phone + "(" + afi.parent_nickname + ")");
		}
		initQR();
	}

	public void initQR() {
		try {
			// A missing or empty string shows "无数据" instead of a code. The bitmap is requested at 400 px.
			if (contentString != null && !contentString.equals("")) {
				// 根据字符串生成二维码图片并显示在界面上，第二个参数为图片的大小（400*400）
				Bitmap qrCodeBitmap = EncodingHandler.createQRCode(contentString, 400);
				iv_qrcode.setImageBitmap(qrCodeBitmap);
			} else {
				Toast.makeText(MyQRCodeActivity.this, "无数据", Toast.LENGTH_SHORT).show();
			}
		} catch (WriterException e) {
			// If bitmap creation throws, the trace is printed and the image stays empty. Any other
			// exception is swallowed silently.
			e.printStackTrace();
		}catch (Exception e) {
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.qr_share:
			// Shares whatever initData read, so a missing "url" extra passes null as the link.
			showShare(contentString);
			break;
		default:
			break;
		}
	}

	private void showShare(String url) {
		// The SDK is initialised before the OnekeyShare builder is created. The title, title URL,
		// link and site URL all come from the same url argument.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.app_name) + "网络电话");
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(getString(R.string.share_text));
		// setImagePath是分享的图片路径
		DBManager dbm = new DBManager(this);
		// The share image is read from a fixed directory, with DBManager.IMAGE_NAME as the file
		// name.
		oks.setImagePath("/mnt/sdcard/data/" + dbm.IMAGE_NAME);
		// url是分享链接
		oks.setUrl(url);
		// comment是对这条分享的评论
		oks.setComment(getString(R.string.app_name) + "网络电话");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// 启动分享GUI
		oks.show(this);
	}
}
