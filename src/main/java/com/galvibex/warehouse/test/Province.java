/*
 * Holds one province row: an id that can only be set, plus the province code and name that
 * RegionPicker reads to fill and answer its province dialog.
 */
package com.galvibex.warehouse.test;

/**
 * A row of the region database's province table.
 */
public class Province {
	private int id;
	private String provinceid;
	private String province;

	public void setId(int id) {
		this.id = id;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
