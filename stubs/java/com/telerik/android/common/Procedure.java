// Stands in for Telerik's one-argument callback.
package com.telerik.android.common;

public interface Procedure<T> {
	void apply(T argument);
}
