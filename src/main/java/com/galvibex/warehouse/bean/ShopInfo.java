/*
 * Read-only order values; status is an int, while the id, price and time stay strings as received.
 */
package com.galvibex.warehouse.bean;

/**
 * One stock order.
 */
public class ShopInfo {
	private String id;
	private String promoname;
	private String price;
	private int status;
	private String time;

	public String getId() {
		return id;
	}

	public String getPromoname() {
		return promoname;
	}

	public String getPrice() {
		return price;
	}

	public int getStatus() {
		return status;
	}

	public String getTime() {
		return time;
	}
}
