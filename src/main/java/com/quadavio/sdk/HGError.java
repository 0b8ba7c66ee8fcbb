/*
 * A payment failure passed to Pay.onFail: a category and an optional message.
 */
package com.quadavio.sdk;

public class HGError {
	public enum Type {
		NONE,
		USER_CANCELED,
		INTERNAL_ERROR
	}
	
	public Type type;
	public String info;
}
