/*
 * Gson turns it into JSON by field name and leaves unset fields out, so a request sends only what
 * was set. For example, begin "0", sum "1" and an ownerid ask for a single owner.
 */
package com.galvibex.warehouse.bean;

import java.io.Serializable;

/**
 * Filter and paging of a goods or owners list request, sent as JSON; begin and sum page it.
 */
public class PromoRq implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pro;
	private String city;
	private String area;
	private String type;
	private String onetype;
	private String twotype;
	private String price_min;
	private String price_max;
	private String form;
	private String ownerid;
	/**
	 * Both are strings: begin "0" with sum "100" asks for the first hundred entries.
	 */
	private String begin;
	private String sum;

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOnetype() {
		return onetype;
	}

	public void setOnetype(String onetype) {
		this.onetype = onetype;
	}

	public String getTwotype() {
		return twotype;
	}

	public void setTwotype(String twotype) {
		this.twotype = twotype;
	}

	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
	}

	/**
	 * ownerid, begin, sum and price_max can be set but not read back; they exist only to go into
	 * the JSON.
	 */
	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getPrice_min() {
		return price_min;
	}

	public void setPrice_min(String price_min) {
		this.price_min = price_min;
	}

	public void setPrice_max(String price_max) {
		this.price_max = price_max;
	}
}
