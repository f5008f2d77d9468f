/*
 * Declares a public final class with no fields or methods.
 */
package com.telteno.mobile.sync;

public final class UnusedMarker {
}
