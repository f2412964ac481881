/*
 * Holds partner statistics as four int totals plus three lists of Partner entries. The totals are
 * reached only through getters and setters, while the lists are also public fields.
 */
package com.talsalia.yixiaobao.bean;

import java.util.List;

/**合伙人详细信息*/


public class PartnerDetails {
	
	private int cash;

	
	private int allDeal;
	
	
	private int allPrice;
	
	
	private int allChild;
	
	/**
	 * These lists are public and also have setters, so callers may replace or modify them
	 * directly; a list left unset stays null, since nothing here creates one.
	 */
	public  List<Partner> dailyDeal;
	
	public  List<Partner> dailyPrice;
	
	public  List<Partner> dailyChild;

	public int getCash() {
		return cash;
	}

	public void setCash(int cash) {
		this.cash = cash;
	}

	public int getAllDeal() {
		return allDeal;
	}


	public void setAllDeal(int allDeal) {
		this.allDeal = allDeal;
	}

	public int getAllPrice() {
		return allPrice;
	}

	public void setAllPrice(int allPrice) {
		this.allPrice = allPrice;
	}

	public int geAllChild() {
		return allChild;
	}

	public void setAllChild(int allChild) {
		this.allChild = allChild;
	}

	public List<Partner> getDailyDeal() {
		return dailyDeal;
	}

	public void setDailyDeal(List<Partner> dailyDeal) {
		this.dailyDeal = dailyDeal;
	}

	public List<Partner> getDailyPrice() {
		return dailyPrice;
	}

	public void setDailyPrice(List<Partner> dailyPrice) {
		this.dailyPrice = dailyPrice;
	}

	public List<Partner> getDailyChild() {
		return dailyChild;
	}

	public void setDailyChild(List<Partner> dailyChild) {
		this.dailyChild = dailyChild;
	}
	
	

}
