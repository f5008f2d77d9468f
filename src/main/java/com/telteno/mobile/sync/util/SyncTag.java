/*
 * Declares an empty interface with no methods or constants.
 */
package com.telteno.mobile.sync.util;

public interface SyncTag {

}
