// Stand-in for the share SDK's SocializeException: why a sign-in failed.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SocializeException(String message) {
		super(message);
	}
}
