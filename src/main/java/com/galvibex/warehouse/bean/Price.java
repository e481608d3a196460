/*
 * A name plus a minimum and maximum bound, all kept as strings, with getters only.
 */
package com.galvibex.warehouse.bean;

/**
 * A price range of the goods filter.
 */
public class Price {
	private String pricename;
	private String minprice;
	private String maxprice;

	public String getPricename() {
		return pricename;
	}

	public String getMinprice() {
		return minprice;
	}

	public String getMaxprice() {
		return maxprice;
	}
}
