package com.telteno.mobile.sync.util;

/**
 * Abstract base class for utilities; it is not meant to be instantiated.
 *
 */
public abstract class UtilityBase {
}
