/*
 * Sends a random code to a valid phone number and turns the button into a 60 second countdown
 * label. A failed send ends the countdown early, restoring the text and enabling the button.
 */
package com.talsalia.yixiaobao.UI.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;
import com.talsalia.yixiaobao.tools.Utils;

import org.json.JSONObject;

import java.util.Random;

/**
 * 获取验证码按钮: makes a 6-digit code, stores it as SP "verification_code" (the screens compare the
 * typed code with it), sends it by SENDMSG and counts 60 s down on its own text while disabled.
 */
public class VerificationButton extends Button {
	private CountDownTimer mTimer;
	private CharSequence mText;

	public VerificationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startCountdown(final Context context, String phone) {
		if (phone == null || !Utils.isPhone(phone)) {
			TUtlis.showShort(context, "请输入正确的手机号码");
			return;
		}
		// nextInt(900000) gives 0 to 899999, so the code is always 100000 to 999999.
		String code = String.valueOf(100000 + new Random().nextInt(900000));
		SPUtils.put(context, "verification_code", code);
		new AppActionImpl(context).VerifyCode(phone, code, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// code 1: sent
				if (response.optInt("code") != 1) {
					TUtlis.showShort(context, response.optString("msg", "验证码发送失败"));
					stopCountdown();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TUtlis.showShort(context, "验证码发送失败");
				stopCountdown();
			}
		});
		// Ends any running countdown first, so the saved label is the original text, not a
		// countdown string.
		stopCountdown();
		mText = getText();
		setEnabled(false);
		mTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up: 59,400 ms left shows 60, so the label counts 60 down to 1.
				setText((millisUntilFinished + 999) / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				stopCountdown();
			}
		}.start();
	}

	public void stopCountdown() {
		// With no countdown running this does nothing, so a late failure callback leaves the text
		// unchanged.
		if (mTimer == null) {
			return;
		}
		mTimer.cancel();
		mTimer = null;
		setText(mText);
		setEnabled(true);
	}
}
