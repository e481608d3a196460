package com.galvibex.warehouse.bean;

/**
 * A first- or second-level goods type.
 */
public class TypeGood {
	private String id;
	private String typename;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
