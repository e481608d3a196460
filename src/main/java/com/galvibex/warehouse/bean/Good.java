package com.galvibex.warehouse.bean;

/**
 * One good of the user's goods lists.
 */
public class Good {
	private int good_id;
	private String goodnumber;
	private String name;
	private String description;
	private String factoryPrice;
	private String supplyPrice;
	private String sellPrice;
	private String czname;
	private String czphone;
	private String imgs;
	private String time;

	public int getGood_id() {
		return good_id;
	}

	public void setGood_id(int good_id) {
		this.good_id = good_id;
	}

	public String getGoodnumber() {
		return goodnumber;
	}

	public void setGoodnumber(String goodnumber) {
		this.goodnumber = goodnumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFactoryPrice() {
		return factoryPrice;
	}

	public void setFactoryPrice(String factoryPrice) {
		this.factoryPrice = factoryPrice;
	}

	public String getSupplyPrice() {
		return supplyPrice;
	}

	public void setSupplyPrice(String supplyPrice) {
		this.supplyPrice = supplyPrice;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public void setSellPrice(String sellPrice) {
		this.sellPrice = sellPrice;
	}

	public String getCzname() {
		return czname;
	}

	public void setCzname(String czname) {
		this.czname = czname;
	}

	public String getCzphone() {
		return czphone;
	}

	public void setCzphone(String czphone) {
		this.czphone = czphone;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
