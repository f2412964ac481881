/*
 * Call record with public string fields for the called and calling numbers, call time and type,
 * start and end times, and two prices; it can be built empty or filled all at once.
 */
package com.talsalia.yixiaobao.bean;

public class HuJiaobean {
	public String called;
	public String caller;
	public String calltime;
	public String calltype;
	public String endtime;
	public String prefixprice;
	public String price;
	public String starttime;

	public HuJiaobean() {
		super();
	}

	public HuJiaobean(String called, String caller, String calltime,
			String calltype, String endtime, String prefixprice, String price,
			String starttime) {
		super();
		this.called = called;
		this.caller = caller;
		this.calltime = calltime;
		this.calltype = calltype;
		this.endtime = endtime;
		this.prefixprice = prefixprice;
		this.price = price;
		this.starttime = starttime;
	}

}
