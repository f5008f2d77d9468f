/*
 * Two journaling scopes: the user's own data, or one collaboration.
 */
package com.telteno.mobile.sync.journal;

public enum ContextType { ME, COLLABORATION }
