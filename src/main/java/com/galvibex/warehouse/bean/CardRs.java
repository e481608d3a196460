/*
 * Holds one cart line; every value, price and amount included, is text, and none can be set from
 * code.
 */
package com.galvibex.warehouse.bean;

/**
 * One line of the shopping cart.
 */
public class CardRs {
	private String id;
	private String cartListId;
	private String promoName;
	private String descrption;
	private String price;
	private String amount;
	private String imgUrl;

	public String getId() {
		return id;
	}

	public String getCartListId() {
		return cartListId;
	}

	public String getPromoName() {
		return promoName;
	}

	public String getDescrption() {
		return descrption;
	}

	public String getPrice() {
		return price;
	}

	public String getAmount() {
		return amount;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
