/*
 * Single-method callback, invoked with no arguments and returning nothing.
 */
package com.dalrerio.util;

public interface CancelClickListener {
	public void click();
}
