/*
 * Groups one province's name with its City list. App builds these from the region database for the
 * picker.
 */
package com.galvibex.warehouse.bean;

import java.util.List;

/**
 * A province of the city picker with its cities.
 */
public class Province {
	private String name;
	private List<City> citys;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}
}
