package com.galvibex.warehouse.bean;

import java.io.Serializable;

/**
 * One stock item of the user, or one priced item offered when registering an owner.
 */
public class MyKuCun implements Serializable {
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

	public void setMyid(String myid) {
		this.myid = myid;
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

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getPromostatus() {
		return promostatus;
	}

	public void setPromostatus(String promostatus) {
		this.promostatus = promostatus;
	}

	public String getDescrption() {
		return descrption;
	}

	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
