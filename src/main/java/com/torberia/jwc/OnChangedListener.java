/*
 * Callback that reports a user name and whether its password was rejected.
 */
package com.torberia.jwc;

public interface OnChangedListener {
	public void OnChanged(String username,boolean isPasswordError);
}
