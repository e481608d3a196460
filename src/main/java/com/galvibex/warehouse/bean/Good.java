/*
 * Has only getters, so its values can only be filled reflectively, as Gson does by field name. The
 * prices are text, and good_id is the one number.
 */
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

	public String getGoodnumber() {
		return goodnumber;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getFactoryPrice() {
		return factoryPrice;
	}

	public String getSupplyPrice() {
		return supplyPrice;
	}

	public String getSellPrice() {
		return sellPrice;
	}

	public String getCzname() {
		return czname;
	}

	public String getCzphone() {
		return czphone;
	}

	public String getImgs() {
		return imgs;
	}

	public String getTime() {
		return time;
	}
}
