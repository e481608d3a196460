/*
 * Wraps the province list in one object; App builds it once and keeps it as proListdata.
 */
package com.galvibex.warehouse.bean;

import java.util.List;

/**
 * The provinces with their cities, for the city picker.
 */
public class ProvinceList {
	private List<Province> area;

	public List<Province> getArea() {
		return area;
	}

	public void setArea(List<Province> area) {
		this.area = area;
	}
}
