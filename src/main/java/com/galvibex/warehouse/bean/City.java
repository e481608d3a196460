/*
 * A city id and name. App builds these from region database rows, parsing the id to an int.
 */
package com.galvibex.warehouse.bean;

/**
 * A city of the city picker.
 */
public class City {
	private int city_id;
	private String name;

	public int getCity_id() {
		return city_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
