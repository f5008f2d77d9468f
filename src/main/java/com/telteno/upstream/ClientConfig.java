/*
 * Mutable holder for the source, tenant id and language that go into the application-info payload;
 * the copy constructor lets a task keep a snapshot that later edits to the caller's object don't
 * change.
 */
package com.telteno.upstream;

public final class ClientConfig
	{

		public String source;
	    public String tenantId;
	    public String language;


	    public ClientConfig()
	    {
	        source = null;
	        tenantId = null;
	        language = null;
	    }


	    /**
	     * Throws NullPointerException when other is null; the fields are Strings, so copying
	     * references gives an independent snapshot.
	     */
	    public ClientConfig(ClientConfig other)
	    {
	        source = other.source;
	        tenantId = other.tenantId;
	        language = other.language;
	    }


	    public ClientConfig(String source, String tenantId, String language)
	    {
	        this.source = source;
	        this.tenantId = tenantId;
	        this.language = language;
	    }
	}
