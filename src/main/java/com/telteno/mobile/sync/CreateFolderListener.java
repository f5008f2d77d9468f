/*
 * Turns the answer to a query dialog into a create-folder request. An answer starting with "/" is
 * wrapped in a CreateFolderProvider and a CreateFolderRequest and sent through the application's
 * backend API, and FolderCreatedCallback receives the outcome.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.contentops.CreateFolderProvider;
import com.telteno.mobile.backend.fsio.contentops.CreateFolderRequest;
import com.telteno.mobile.sync.util.Logger;

class CreateFolderListener extends SyncDialog.QueryDialogListener {
    /**
     * Must be assigned before onQueryAnswer runs, since its application supplies the backend API
     * that sends the request.
     */
    MainActivity activity;

    @Override
    public void onQueryAnswer(final String answer) {
        if (answer.startsWith("/")) {
            Logger.logDebug(MainActivity.logTag, "about to create folder: " + answer);
            CreateFolderProvider creator = new CreateFolderProvider(answer);
            CreateFolderRequest request = new CreateFolderRequest(creator);
            ((SyncApplication) activity.getApplication()).getBackendApi()
                    .sendRequest(request, new FolderCreatedCallback(this));
        } else {
            Logger.logError(MainActivity.logTag, "not a valid folder prefix");
        }
    }

}
