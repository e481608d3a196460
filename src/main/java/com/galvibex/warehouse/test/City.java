/*
 * One city row. App reads cityid, which it parses to an int, and city, the name; id and fatherid
 * can be set but not read.
 */
package com.galvibex.warehouse.test;

/**
 * A row of the region database's city table; fatherid is its province's id.
 */
public class City {
	private int id;
	private String cityid;
	private String fatherid;
	private String city;

	public void setId(int id) {
		this.id = id;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public void setFatherid(String fatherid) {
		this.fatherid = fatherid;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
