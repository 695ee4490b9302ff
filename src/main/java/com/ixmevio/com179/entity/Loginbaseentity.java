/*
 * Plain holder that pairs an integer return code with a Loginentity. It is built by hand rather
 * than from JSON.
 */
package com.ixmevio.com179.entity;

public class Loginbaseentity {
	private int returnCode;
	private Loginentity member ;
	public int getReturnCode() {
		return returnCode;
	}
	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}
	/**
	 * The accessor names say Loginentity, but they read and write the member field.
	 */
	public Loginentity getLoginentity() {
		return member;
	}
	public void setLoginentity(Loginentity loginentity) {
		this.member = loginentity;
	}
	@Override
	public String toString() {
		return "Loginbaseentity [returnCode=" + returnCode + ", loginentity="
				+ member + "]";
	}
	public Loginbaseentity(int returnCode, Loginentity loginentity) {
		super();
		this.returnCode = returnCode;
		this.member = loginentity;
	}
	public Loginbaseentity() {
		super();
	}
	
}
