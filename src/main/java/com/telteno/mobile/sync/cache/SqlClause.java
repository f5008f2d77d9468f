package com.telteno.mobile.sync.cache;

import android.content.Context;

/**
 * Custom WHERE clause criteria that can be enabled and disabled.
 */
public interface SqlClause {

	/**
	 * Disabled state is kept here; FileQuery calls appendClause on every clause in its list
	 * regardless.
	 */
	boolean isEnabled();

	void setEnabled(boolean enabled);
	
	String getLabel(Context context);

	/**
	 * Appends an SQL condition to be used in the WHERE clause of a file query.
	 */
	void appendClause(StringBuilder builder);
}
