package com.telteno.mobile.sync.addto;

/**
 * 	Defines the operating mode for add to activity.
 */
public enum AddToMode {
	
	/**
	 * No tab is built for this mode: AddToPagerAdapter gives one page and titles[0] stays null.
	 */
	ADD_TO_SYNC,

	/**
	 *	Allows adding to collections.
	 */
	ADD_TO_COLLECTIONS,
	
	/**
	 *	Allows adding to collaborations.
	 */
	ADD_TO_COLLABORATIONS,
	
	/**
	 *	Allows adding to collections and collaborations.
	 */
	ADD_TO_BOTH;
	
}
