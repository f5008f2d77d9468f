/*
 * Computes a SHA-256 hash for each given file on a background thread and passes the array of
 * hashes to the callback when the task finishes.
 */
package com.telteno.mobile.sync.filetransfer;

import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.FileHasher;

import java.io.File;

public final class HashComputeTask extends CompatAsyncTask
{
    private final HashCallback callback;

    private final File[] files;

    public HashComputeTask(HashCallback callback, File[] array)
    {
        super();
        this.callback = callback;
        this.files = array;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        // Results keep the order of the input files, so result[i] is the hash of files[i].
        String[] result = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            result[i] = FileHasher.sha256OfFile(files[i]);
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        // The cast holds because doInBackground always returns a String array.
        String[] hashes = (String[]) result;
        callback.onHashesComputed(hashes);
    }
}
