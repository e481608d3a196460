/*
 * Holds one area row. id and fatherid have setters but no getters, so only areaid and area can be
 * read back.
 */
package com.galvibex.warehouse.test;

/**
 * A row of the region database's area table; fatherid is its city's id.
 */
public class Areo {
	private int id;
	private String areaid;
	private String fatherid;
	private String area;

	public void setId(int id) {
		this.id = id;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public void setFatherid(String fatherid) {
		this.fatherid = fatherid;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
