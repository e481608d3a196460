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

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMoneyorname() {
		return moneyorname;
	}

	public void setMoneyorname(String moneyorname) {
		this.moneyorname = moneyorname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
}
