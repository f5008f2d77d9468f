package com.telteno.mobile.sync.filetransfer;

/**
* Handles the return values of a HashComputeTask.
*/
public interface HashCallback
{
    /**
     * @param result A hash for each file.
     */
    void onHashesComputed(String[] result);
}
