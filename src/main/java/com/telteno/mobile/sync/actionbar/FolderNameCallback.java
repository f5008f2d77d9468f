package com.telteno.mobile.sync.actionbar;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.contentops.CreateFolderProvider;
import com.telteno.mobile.backend.fsio.contentops.CreateFolderRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.dialogs.TextResultListener;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

/**
 * Callback to be called for creating folder with user given name.
 */
final class FolderNameCallback implements TextResultListener
{
    /**
     * References parent object.
     */
    final CreateFolderAction owner;

    /**
     * References main activity.
     */
    final MainActivity activity;

    /**
     * Constructor.
     *
     * @param owner
     *            the CreateFolderAction
     * @param activity
     *            the MainActivity
     */
    FolderNameCallback(final CreateFolderAction owner, final MainActivity activity)
    {
        this.owner = owner;
        this.activity = activity;
    }

    /**
     * Builds the full folder path from the current location and the name, then sends a batch
     * create request.
     */
    @Override
    public final void onTextChosen(String newName)
    {
        ContentMedia currentMedia = activity.getCurrentMedia();
        String path;

        if (activity.isDeviceFolderView())
        {
            // Device folder views address the folder through its API path rather than its plain
            // path.
            path = currentMedia.getApiPath();
        }
        else
        {
            path = currentMedia.path;
        }

        String folderPath;
        // Adds exactly one separator: "/a" and "/a/" both become "/a/new".
        if (!path.endsWith("/"))
        {
            folderPath = path + "/" + newName;
        }
        else
        {
            folderPath =  path + newName;
        }

        // Folders in a collaboration are created under its "files" folder.
        if (FileUtils.isCollabPath(folderPath) && !path.contains("files"))
        {
            // Keeps only the first path segment, then appends "/files/" and the name. Example:
            // "/c1/sub/x" becomes "/c1/files/x", which drops the intermediate folders.
            // contains("files") matches anywhere in the current location, not in the new name.
            folderPath = folderPath.substring(0, folderPath.indexOf("/", 1)) + "/files/" + newName;
        }
        Logger.logDebug(CreateFolderAction.TAG7, "attempting to create folder: " + folderPath);

        CreateFolderProvider provider = new CreateFolderProvider(folderPath);
        CreateFolderRequest request = new CreateFolderRequest(provider);
        // The request is passed to the callback so it can read the per-operation result.
        RequestCallback callback = new FolderCreateCallback(this, request);

        SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
        app.getBackendApi().sendRequest(request, callback);
    }
}
