package com.galmetix.tracking.hits;

import java.util.Hashtable;

/**
 * Internal data structure used to represent a single AppMeasurement tracking hit.
 */
public final class Hit {

    /** Destination url **/
    protected String url;
    /** Post parameters **/
    protected Hashtable params;

	/**
	 * Protected constructor so that the class cannot be instantiated directly.
	 */
    protected Hit() {
    }

    /** @return Destination url **/
    protected final String getUrl() {
        return url;
    }
    
    /** @return Post parameters **/
    protected final Hashtable getParams() {
        return params;
    }

    /**
     * Create Hit from value obtained from AppMeasurement offline storage.
     * Expected format: urlText .. tab_character .. post_variable1 .. tab_character .. post_value1 .. [tab_character .. post_variable2 .. tab_character .. post_value2 .. [...]]
     * 
     * @param packed Destination url and post parameters string representation
     * @return Hit instance; url and params stay null when the source string has no url or no usable parameters
     */
    protected static Hit parse(String packed) {
    	// Parsing never fails on content: a string with no tab becomes a url-only hit, and an
    	// empty first field leaves both url and params null.
    	Hit hit = new Hit();
    	Hashtable tmpParams = null;
    	
    	// Fields are tab separated
    	String divider = "\t";
    	
    	// Starts at 1 because n tabs split the string into n+1 fields, e.g. "u\tk\tv" has 2 tabs
    	// and 3 fields.
    	int count = 1;
    	int dividerLen = divider.length();
    	
        int findIndex = 0;
        // Count divider occurrences
        while((findIndex = packed.indexOf(divider, findIndex)) >= 0) { 
        	count++;
        	findIndex = findIndex + dividerLen;
        }
    	
        // Sized from the tab count so the split loop below fills every slot exactly once.
        String[] urlArgs = new String[count]; // Result vector
    	
        if (count == 1) {
        	urlArgs[0] = packed;
        } else {
        	int index = 0;
        	// Store vector elements
            while((findIndex = packed.indexOf(divider)) >= 0) { 
                urlArgs[index++] = packed.substring(0, findIndex);
                packed = packed.substring(findIndex + dividerLen);
            }        		
            urlArgs[index] = packed; // last member
        }
        
        if (urlArgs.length > 0 && urlArgs[0].length() > 0) { // get URL - just first row
            hit.url = urlArgs[0];

            // Fields after the url pair up as key, value; a trailing key with no value is dropped.
            for (int i = 1; i < urlArgs.length; i += 2) { // get POST params
            	String key = urlArgs[i];
            	if(key != null && key.trim().length() > 0 
            			&& i < urlArgs.length - 1) { // next value must be available...

	                    String value = urlArgs[i + 1];
	
	                    // Blank values are skipped, so a key with an empty value never reaches the
	                    // table.
	                    if (value == null || value.trim().length() == 0) { // non empty value
	                        continue;
	                    }
	
	                    // The table is created lazily, so params stays null when no pair survives.
	                    if (tmpParams == null) {
	                    	tmpParams = new Hashtable();
	                    }
	
	                    tmpParams.put(key, value);	
            	}
	        }
        }
        
        hit.params = tmpParams;
        
        return hit;
    }
}
