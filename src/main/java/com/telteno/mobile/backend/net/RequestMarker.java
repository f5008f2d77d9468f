/*
 * Empty marker interface with no methods.
 */
package com.telteno.mobile.backend.net;

public interface RequestMarker {
}
