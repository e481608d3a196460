/*
 * Serializable holder of two int ids and eleven String values with plain accessors. Nothing is
 * parsed, checked or derived from one field to another.
 */
package com.galvibex.warehouse.bean;

import java.io.Serializable;

public class ShowGood implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * id and good_id are primitive ints, so an unset one reads as 0 rather than null, and callers
	 * cannot tell an unset id from a real 0.
	 */
	private int id;
	private String goodnumber;
	/**
	 * area, pandC and area1 are separate strings, and none is built from another here.
	 */
	private String area;
	private String pandC;
	private String area1;
	private String czphone;
	private String czname;
	private int good_id;
	private String name;
	private String description;
	/**
	 * Both prices are text, and sellPrice and supplyPrice are never compared or checked against
	 * each other.
	 */
	private String sellPrice;
	private String supplyPrice;
	private String imgs;

	public String getSupplyPrice() {
		return supplyPrice;
	}

	public void setSupplyPrice(String supplyPrice) {
		this.supplyPrice = supplyPrice;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCzphone() {
		return czphone;
	}

	public void setCzphone(String czphone) {
		this.czphone = czphone;
	}

	/**
	 * The accessor names keep the underscore of good_id so they pair with the field under the
	 * JavaBeans naming rule.
	 */
	public int getGood_id() {
		return good_id;
	}

	public void setGood_id(int good_id) {
		this.good_id = good_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCzname() {
		return czname;
	}

	public void setCzname(String czname) {
		this.czname = czname;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getGoodnumber() {
		return goodnumber;
	}

	public void setGoodnumber(String goodnumber) {
		this.goodnumber = goodnumber;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPandC() {
		return pandC;
	}

	public void setPandC(String pandC) {
		this.pandC = pandC;
	}

	public String getArea1() {
		return area1;
	}

	public void setArea1(String area1) {
		this.area1 = area1;
	}
}
