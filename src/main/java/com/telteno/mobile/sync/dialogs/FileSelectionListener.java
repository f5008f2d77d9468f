package com.telteno.mobile.sync.dialogs;

import java.io.File;

/**
 * Receives the file chosen in the file list dialog.
 */
public interface FileSelectionListener
{
    /**
     * Called when the user chooses a file and the file selection dialog is closed.
     *
     * @param chosenFile the chosen file or <tt>null</tt> if no file was selected
     */
    void onFileChosen(File chosenFile);
}
