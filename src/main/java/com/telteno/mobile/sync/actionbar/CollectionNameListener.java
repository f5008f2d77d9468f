/*
 * Receives the name typed into the collection dialog and sends an AddListCommand with that name
 * through the backend API. It passes itself to CreateCollectionCallback, which can then reach
 * owner.
 */
package com.telteno.mobile.sync.actionbar;

import com.telteno.mobile.backend.fsio.lists.AddListCommand;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.dialogs.TextResultListener;
import com.telteno.mobile.sync.util.Logger;

/**
 * Attempts the collection creation using the name given by the user.
 */
final class CollectionNameListener implements TextResultListener {
    final CreateCollectionActionItem owner;
    
    CollectionNameListener(final CreateCollectionActionItem owner) {
        this.owner = owner;
    }
    
    @Override
    public void onTextChosen(final String name) {
        Logger.logDebug(CreateCollectionActionItem.TAG6, "Attempting to create collection: " + name);
        
        // The name goes into the command exactly as received. No trimming or empty check is done
        // here.
        final AddListCommand add = new AddListCommand(name);
        ((SyncApplication) SyncApplication.getAppContext()).getBackendApi()
                .sendRequest(add, new CreateCollectionCallback(this));
    }
}
