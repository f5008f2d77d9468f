package com.telteno.mobile.sync.versioncheck;

/**
 * Version check completion result listener
 * Version checker listener for version checking complete state
 */
public interface VersionCheckListener {
    /**
     * Interface defined function to produce version check complete state
     * @param status boolean value, true version check was successful, false deprecated 
     * or blocked version
     * */
    public void onVersionCheckComplete(boolean status);
   }
