/*
 * Receives the group space name chosen in a text dialog and sends a CreateCollaboration request
 * for it through the application's backend API. GroupSpaceCreateCallback reports the result
 * through the same CreateCollectionActionItem owner.
 */
package com.telteno.mobile.sync.actionbar;

import com.telteno.mobile.backend.fsio.collaboration.CreateCollaboration;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.dialogs.TextResultListener;
import com.telteno.mobile.sync.util.Logger;

/**
 * Callback to be called for creating groupspace with user given name.
 */
final class GroupSpaceNameCallback implements TextResultListener
{

    /**
     * References parent object.
     */
    final CreateCollectionActionItem owner;

    /**
     * Constructor.
     *
     * @param owner
     *            the CreateCollectionActionItem
     */
    GroupSpaceNameCallback(final CreateCollectionActionItem owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onTextChosen(String newName)
    {
        Logger.logDebug(CreateCollectionActionItem.TAG6, "Attempting to create group space: " + newName);

        // Only the name comes from the user; the description is always the fixed literal shown.
        CreateCollaboration request = new CreateCollaboration(newName, "test description");
        // The callback holds this object so a failure can reach the owner's error dialog.
        RequestCallback callback = new GroupSpaceCreateCallback(this);

        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        app.getBackendApi().sendRequest(request, callback);
    }

}
