/*
 * Declares an empty package-private final class with no members.
 */
package com.telteno.mobile.sync;

final class ErrorClassSwitchMaps {}
