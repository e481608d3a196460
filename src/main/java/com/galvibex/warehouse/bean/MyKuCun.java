/*
 * Serializable, so an item can travel in an Intent or Bundle. amount is the only value with a
 * setter, so a screen can change it on a held item while the rest stays as received.
 */
package com.galvibex.warehouse.bean;

import java.io.Serializable;

/**
 * One stock item of the user, or one priced item offered when registering an owner.
 */
public class MyKuCun implements Serializable {
	/**
	 * A fixed version id keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String myid;
	private String promoname;
	private String price;
	private String amount;
	private String promostatus;
	private String descrption;
	private String imageUrl;

	public String getMyid() {
		return myid;
	}

	public String getPromoname() {
		return promoname;
	}

	public String getPrice() {
		return price;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPromostatus() {
		return promostatus;
	}

	public String getDescrption() {
		return descrption;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
