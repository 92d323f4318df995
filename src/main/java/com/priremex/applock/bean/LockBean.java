package com.priremex.applock.bean;

/**
 * One row of the applock table: its id and the locked package name.
 */
public class LockBean {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
