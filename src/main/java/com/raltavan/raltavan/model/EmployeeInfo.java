/*
 * Snapshots the signed-in employee's id and three role flags from a UserDetail when constructed;
 * later changes to that UserDetail are not seen here.
 */
package com.raltavan.raltavan.model;

/**
 * 当前登录员工及其角色（店长/前台/美容师）
 */
public class EmployeeInfo {

	private Integer id;
	private boolean shopManager;
	private boolean frontDesk;
	private boolean beautician;

	public EmployeeInfo(UserDetail user) {
		id = user.getId();
		// Boolean.TRUE.equals turns a null role into false.
		shopManager = Boolean.TRUE.equals(user.isRoleManager());
		frontDesk = Boolean.TRUE.equals(user.isRoleCashier());
		beautician = Boolean.TRUE.equals(user.isRoleBeautician());
	}

	public Integer getId() {
		return id;
	}

	public boolean hasShopManagerRole() {
		return shopManager;
	}

	public boolean hasFrontDeskRole() {
		return frontDesk;
	}

	public boolean hasBeauticianRole() {
		return beautician;
	}
}
