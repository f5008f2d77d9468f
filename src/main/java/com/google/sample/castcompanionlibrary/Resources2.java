/*
 * Declares an empty final class with no members in this package.
 */
package com.google.sample.castcompanionlibrary;

public final class Resources2 {
}
