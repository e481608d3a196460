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

	public void setPricename(String pricename) {
		this.pricename = pricename;
	}

	public String getMinprice() {
		return minprice;
	}

	public void setMinprice(String minprice) {
		this.minprice = minprice;
	}

	public String getMaxprice() {
		return maxprice;
	}

	public void setMaxprice(String maxprice) {
		this.maxprice = maxprice;
	}
}
