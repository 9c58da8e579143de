/*
 * Declares start and stop tracking callbacks that implementers must provide.
 */
package com.quaremex.v1306.utilities;

public interface MyInterface {
	public abstract void startTracking();

	 public abstract void stopTracking();
}
