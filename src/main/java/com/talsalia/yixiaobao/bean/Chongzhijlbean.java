/*
 * Record with public phone, time, type and typename strings, built either empty or with all four
 * values at once.
 */
package com.talsalia.yixiaobao.bean;

public class Chongzhijlbean {

	public Chongzhijlbean() {
	}

	public String phone;
	public String time;
	public String type;
	public String typename;

	public Chongzhijlbean(String phone, String time, String type, String typename) {
		super();
		this.phone = phone;
		this.time = time;
		this.type = type;
		this.typename = typename;
	}

}
