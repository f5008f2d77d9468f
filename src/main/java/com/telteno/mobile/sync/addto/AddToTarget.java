package com.telteno.mobile.sync.addto;

/**
 * 	Defines available add-to targets that the add to fragment uses.
 */
public enum AddToTarget {
	
	/**
	 *	Collections service.
	 */
	COLLECTION,
	
	/**
	 *	Collaboration service.
	 */
	COLLABORATION;
	
}
