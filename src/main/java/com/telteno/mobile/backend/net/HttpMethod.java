/*
 * HTTP verbs; UrlRequest enables request output only for POST and PUT.
 */
package com.telteno.mobile.backend.net;

/**
 * 
 * HTTP methods.
 * 
 */
public enum HttpMethod {
	GET,
	DELETE,
	POST,
	PUT
}
