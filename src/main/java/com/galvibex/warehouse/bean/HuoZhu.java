/*
 * Gson fills it from the owners list. The id stays a string and is parsed only where an int is
 * needed.
 */
package com.galvibex.warehouse.bean;

/**
 * An owner of goods.
 */
public class HuoZhu {
	private String id;
	private String ownername;
	private String ownerphone;
	private String owneraddress;

	public String getId() {
		return id;
	}

	public String getOwnername() {
		return ownername;
	}

	public String getOwnerphone() {
		return ownerphone;
	}

	public String getOwneraddress() {
		return owneraddress;
	}
}
