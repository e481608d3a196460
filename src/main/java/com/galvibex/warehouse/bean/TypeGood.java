/*
 * Gives the type pickers an id to store and a name to show.
 */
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

	public String getTypename() {
		return typename;
	}
}
