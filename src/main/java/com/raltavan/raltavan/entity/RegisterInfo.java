package com.raltavan.raltavan.entity;

import java.io.Serializable;

/**
 * What the registration steps collect, handed from screen to screen.
 */
public class RegisterInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int regiestUserType;
	public String registerMobile;
	public String registerSmsCode;
	public String registerInvitationCode;
}
