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

	public void setId(String id) {
		this.id = id;
	}

	public String getPromoname() {
		return promoname;
	}

	public void setPromoname(String promoname) {
		this.promoname = promoname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
