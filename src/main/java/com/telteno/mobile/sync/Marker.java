/*
 * Empty interface with no methods; implementing it only tags a type.
 */
package com.telteno.mobile.sync;

public interface Marker {
}
