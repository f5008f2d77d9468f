// Stand-in for Play services' ApplicationMetadata (not served here): the receiver application a cast consumer hears of.
package com.google.android.gms.cast;

/**
 * Empty, unlike the real class, which carries the receiver application's id and name.
 */
public final class ApplicationMetadata {
}
