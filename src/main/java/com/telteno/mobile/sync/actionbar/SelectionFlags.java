package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.util.Logger;

import java.util.Set;

/**
 * Current selection details, needed for the action bar menu item visibility and for performing
 * the actions.
 */
public final class SelectionFlags {
    /**
     * Kept for the action these flags were computed for.
     */
    final ActionBarAction owner;
    
    private boolean hasDownloaded;
    private boolean hasShared;
    private boolean hasCollaboration;
    private boolean hasQueued;
    private boolean hasCollections;
    private boolean hasGroupSpace;
    private boolean hasLocked;
    
    /**
     * Flags are computed once, here, so a later selection change needs a new instance.
     */
    public SelectionFlags(final ActionBarAction owner, final FragmentActivity activity) {
        this.owner = owner;
        hasDownloaded = false;
        hasShared = false;
        hasCollaboration = false;
        hasQueued = false;
        hasCollections = false;
        hasGroupSpace = false;
        hasLocked = false;
        analyzeSelection(activity);
    }
    
    /**
     * Check whether the selection contains any content which is available in offline mode as a
     * local copy.
     * 
     * @return true if there is any selected content which should be available offline
     */
    public boolean hasDownloadedFlag() {
        return hasDownloaded;
    }
    
    /**
     * Check whether the selection contains any shared content.
     * 
     * @return true if any of the selected items is shared
     */
    public boolean hasSharedFlag() {
        return hasShared;
    }
    
    /**
     * Check whether the selection contains any collaboration.
     * 
     * @return true if any of the selected items is a collaboration resource
     */
    public boolean hasCollaborationFlag() {
        return hasCollaboration;
    }
    
    /**
     * Check whether the selection contains any pending upload item.
     * 
     * @return true if any of the selected items is a pending upload item
     */
    public boolean hasQueuedFlag() {
        return hasQueued;
    }
    
    /**
     * Check whether the selection contains any collections/lists.
     * 
     * @return whether any of the selected items is a collection
     */
    public boolean hasCollectionsFlag() {
        return hasCollections;
    }
    
    /**
     * Check whether the selection contains any group spaces.
     * 
     * @return whether any of the selected items is a group space
     */
    public boolean hasGroupSpaceFlag() {
        return hasGroupSpace;
    }

    /**
     * Has at least one selected item a task in progress that requires locking.
     * 
     * @return true if any of the selected items has a pending request
     */
    public boolean hasLockedFlag() {
        return hasLocked;
    }
    
    private void analyzeSelection(final FragmentActivity activity) {
        Logger.logDebug(ActionBarAction.TAG, "Analyzing user selections.");
        
        // An empty selection leaves every flag false.
        final Set<ContentMedia> selection = ActionBarAction.getSelection(activity);
        // Each flag only latches from false to true, so one matching item is enough and order does
        // not matter.
        for (ContentMedia m : selection) {
            if (!hasCollections && m.isFolder()) {
                hasCollections = true;
            }
            
            if (!hasDownloaded && m.accessLevel > 0) {
                hasDownloaded = true;
            }
            
            if (!hasShared && m.isFsioList()) {
                hasShared = true;
            }
            
            if (!hasCollaboration && m.type.equals(ContentType.FSIO_COLLABORATION)) {
                hasCollaboration = true;
            }
            
            // The queued flag is set by personal roots, not by the upload queue itself.
            if (!hasQueued && m.isInCollaboration()) {
                hasQueued = true;
            }
            
            // The group space flag is set by any folder-like item.
            if (!hasGroupSpace && m.isFolderLike()) {
                hasGroupSpace = true;
            }
            
            // Check whether there are ongoing tasks involving any of the resources.
            if (!hasLocked && m.hasRemoteSyncTimestamp()) {
                hasLocked = true;
            }
        }
    }
    
}
