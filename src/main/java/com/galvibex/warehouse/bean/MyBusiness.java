/*
 * Six text values with getters only; status and create_date are kept as the raw strings received.
 */
package com.galvibex.warehouse.bean;

/**
 * A customer or registration record; also a bill's registered member.
 */
public class MyBusiness {
	private String name;
	private String phone;
	private String address;
	private String moneyorname;
	private String status;
	private String create_date;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getMoneyorname() {
		return moneyorname;
	}

	public String getStatus() {
		return status;
	}

	public String getCreate_date() {
		return create_date;
	}
}
