/*
 * Keeps one process-wide copy of the user's distribution account data in public fields and mirrors
 * most of it to a private SharedPreferences file. Callers get the instance through instace(),
 * change fields directly, then call save. read loads the stored values back into the same fields,
 * and clean resets them to defaults and saves. Nothing loads automatically, so after a restart the
 * fields hold their initial defaults until read is called.
 */
package com.talsalia.yixiaobao.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 个人分销信息
 */
public class AccountFxInfo {
	// 存储文件名及键前缀
	private String tag;
	// 单例
	private static AccountFxInfo instace;
	/**
	 * sp is reopened in save and read, and et in save, from the context passed in, so no earlier
	 * context is needed.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor et;
	// 是否是代理
	public boolean isagent = false;
	// 是否是合伙人
	public boolean ispartner = false;
	/**
	 * c_cash and ispartner are not written by save, loaded by read or reset by clean, so they only
	 * hold whatever was set on this instance in memory.
	 */
	public String c_cash = "0.00";
	// 未结算佣金
	public String y_cash = "0.00";
	// 可用余额
	public String d_cash = "0.00";
	// 提现中
	public String w_cash = "0.00";
	// 已提现
	public String z_cash = "0.00";
	// 昵称
	public String nickname = "";
	// 头像地址
	public String icon = "";
	// 用户层级
	public String level_name = "";
	// 账号创建时间
	public String create_time = "";
	//上级信息
	//上级昵称
	public String parent_nickname="";
	//上级手机号
	public String parent_phone="";
	//上级头像
	public String parent_icon="";
	// 一级店主数量
	public int level1;
	// 二级店主数量
	public int level2;
	// 三级店主数量
	public int level3;
	//银行
	public String bank_name="";
	//银行账号
	public String bank_num="";
	//开户行地址
	public String bank_type="";
	//支付宝姓名
	public String alipay_name="";
	//支付宝账号
	public String alipay_num="";
	//微信姓名
	public String wechat_name="";
	//微信账号
	public String wechat_num="";
	//最低提现金额
	public String min_price="0";
	//最高提现金额
	public String max_price="0";
	/**
	 * Like the minimum and maximum amounts, this is stored as a string with "0" as its default.
	 */
	public String day_price="0";
	//是否有下级密码
	public boolean islowerpwd=false;

	/**
	 * The constructor is private, so instace() is the only way to get an object. tag is both the
	 * preferences file name and the key prefix, so nickname is stored under the key
	 * accountfxinnickname.
	 */
	private AccountFxInfo() {
		tag = "accountfxin";
	}

	public void save(Context context) {
		sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		et = sp.edit();
		// 是否是代理
		et.putBoolean(tag + "isagent", isagent);
		// 未结算佣金
		et.putString(tag + "y_cash", y_cash);
		// 可用余额
		et.putString(tag + "d_cash", d_cash);
		// 提现中
		et.putString(tag + "w_cash", w_cash);
		// 已提现
		et.putString(tag + "z_cash", z_cash);
		// 昵称
		et.putString(tag + "nickname", nickname);
		// 头像地址
		et.putString(tag + "icon", icon);
		// 用户层级
		et.putString(tag + "level_name", level_name);
		// 账号创建时间
		et.putString(tag + "create_time", create_time);
		// 上级昵称
		et.putString(tag + "parent_nickname", parent_nickname);
		// 上级手机号
		et.putString(tag + "parent_phone", parent_phone);
		// 上级头像
		et.putString(tag + "parent_icon", parent_icon);
		// 一级店主数量
		et.putInt(tag + "level1", level1);
		// 二级店主数量
		et.putInt(tag + "level2", level2);
		// 三级店主数量
		et.putInt(tag + "level3", level3);
		
		et.putString(tag + "bank_name", bank_name);
		et.putString(tag + "bank_num", bank_num);
		et.putString(tag + "bank_type", bank_type);
		
		et.putString(tag + "alipay_name", alipay_name);
		et.putString(tag + "alipay_num", alipay_num);
		et.putString(tag + "wechat_name", wechat_name);
		et.putString(tag + "wechat_num", wechat_num);
		
		et.putString(tag + "min_price", min_price);
		et.putString(tag + "max_price", max_price);
		et.putString(tag + "day_price", day_price);
		
		et.putBoolean(tag + "islowerpwd", islowerpwd);
		// commit writes to disk synchronously on the calling thread before returning.
		et.commit();
	}

	/**
	 * The reset values match the defaults that read uses for missing keys, so after clean a read
	 * gives the same state whether or not the file existed.
	 */
	public void clean(Context context) {
		// 是否是代理
		isagent = false;

		// 未结算佣金
		y_cash = "0.00";
		// 可用余额
		d_cash = "0.00";
		// 提现中
		w_cash = "0.00";
		// 已提现
		z_cash = "0.00";
		// 昵称
		nickname = "";
		// 头像地址
		icon = "";
		// 用户层级
		level_name = "";
		// 账号创建时间
		create_time = "";
		// 上级昵称
		parent_nickname = "";
		// 上级手机号
		parent_phone = "";
		// 上级头像
		parent_icon = "";
		// 一级店主数量
		level1 = 0;
		// 二级店主数量
		level2 = 0;
		// 三级店主数量
		level3 = 0;
		
		bank_name = "";
		bank_num = "";
		bank_type = "";
		
		alipay_name = "";
		alipay_num = "";
		wechat_name = "";
		wechat_num = "";
		
		min_price="0";
		max_price="0";
		day_price="0";
		
		islowerpwd=false;
		// Saving overwrites the stored copy, so the cleared state also survives a restart.
		save(context);

	}

	public void read(Context context) {
		// Each getter falls back to the field's starting default when a key is absent; on a first
		// launch, for example, level1 becomes 0 and y_cash becomes "0.00".
		sp = context.getSharedPreferences(tag, Context.MODE_PRIVATE);
		// 是否是代理
		isagent = sp.getBoolean(tag + "isagent", false);
		// 未结算佣金
		y_cash = sp.getString(tag + "y_cash", "0.00");
		// 可用余额
		d_cash = sp.getString(tag + "d_cash", "0.00");
		// 提现中
		w_cash = sp.getString(tag + "w_cash", "0.00");
		// 已提现
		z_cash = sp.getString(tag + "z_cash", "0.00");
		// 昵称
		nickname = sp.getString(tag + "nickname", "");
		// 头像地址
		icon = sp.getString(tag + "icon", "");
		// 用户层级
		level_name = sp.getString(tag + "level_name", "");
		// 账号创建时间
		create_time = sp.getString(tag + "create_time", "");
		// 上级昵称
		parent_nickname = sp.getString(tag + "parent_nickname", "");
		// 上级手机号
		parent_phone = sp.getString(tag + "parent_phone", "");
		// 上级头像
		parent_icon = sp.getString(tag + "parent_icon", "");
		// 一级店主数量
		level1 = sp.getInt(tag + "level1", 0);
		// 二级店主数量
		level2 = sp.getInt(tag + "level2", 0);
		// 三级店主数量
		level3 = sp.getInt(tag + "level3", 0);
		
		bank_name = sp.getString(tag + "bank_name", "");
		bank_num = sp.getString(tag + "bank_num", "");
		bank_type = sp.getString(tag + "bank_type", "");
		
		alipay_name = sp.getString(tag + "alipay_name", "");
		alipay_num = sp.getString(tag + "alipay_num", "");
		wechat_name = sp.getString(tag + "wechat_name", "");
		wechat_num = sp.getString(tag + "wechat_num", "");
		
		min_price= sp.getString(tag + "min_price", "0");
		max_price= sp.getString(tag + "max_price", "0");
		day_price= sp.getString(tag + "day_price", "0");
		
		islowerpwd=sp.getBoolean(tag + "islowerpwd", false);
		
	}

	/**
	 * The object is created on the first call and returned unchanged afterwards, so every caller
	 * shares one object and its fields.
	 */
	public static AccountFxInfo instace() {
		if (instace == null) {
			instace = new AccountFxInfo();
		}
		return instace;
	}
}
