/*
 * Holds one record of nine String values plus two links, jclist (another ZZJL) and hyzc (a
 * MyBusiness), each with plain accessors and no logic. Because jclist has the record's own type,
 * records can be chained or nested. A chain can also loop back on itself, so code that walks it
 * should stop on a repeat.
 */
package com.galvibex.warehouse.bean;

/**
 * No constructor is declared and the class is not Serializable, and all eleven fields start null.
 */
public class ZZJL {
	private String listid;
	private String listsum;
	private String liststatus;
	private String listtime;
	/**
	 * status is kept apart from liststatus, and the two are set independently.
	 */
	private String status;
	private String listpeple;
	private String listpromoname;
	private String listpromosum;
	private String moneyorname;
	private ZZJL jclist;
	private MyBusiness hyzc;
	
	
	public String getListid() {
		return listid;
	}

	public void setListid(String listid) {
		this.listid = listid;
	}

	public String getListsum() {
		return listsum;
	}

	public void setListsum(String listsum) {
		this.listsum = listsum;
	}

	public String getListstatus() {
		return liststatus;
	}

	public void setListstatus(String liststatus) {
		this.liststatus = liststatus;
	}

	public String getListtime() {
		return listtime;
	}

	public void setListtime(String listtime) {
		this.listtime = listtime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getListpeple() {
		return listpeple;
	}

	public void setListpeple(String listpeple) {
		this.listpeple = listpeple;
	}

	public String getListpromoname() {
		return listpromoname;
	}

	public void setListpromoname(String listpromoname) {
		this.listpromoname = listpromoname;
	}

	public String getListpromosum() {
		return listpromosum;
	}

	public void setListpromosum(String listpromosum) {
		this.listpromosum = listpromosum;
	}

	public String getMoneyorname() {
		return moneyorname;
	}

	public void setMoneyorname(String moneyorname) {
		this.moneyorname = moneyorname;
	}

	public ZZJL getJclist() {
		return jclist;
	}

	/**
	 * The setter stores the given reference rather than a copy, so later changes made through
	 * either holder are seen by both.
	 */
	public void setJclist(ZZJL jclist) {
		this.jclist = jclist;
	}

	public MyBusiness getHyzc() {
		return hyzc;
	}

	public void setHyzc(MyBusiness hyzc) {
		this.hyzc = hyzc;
	}

}
