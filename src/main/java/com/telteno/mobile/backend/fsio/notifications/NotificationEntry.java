package com.telteno.mobile.backend.fsio.notifications;

/**
 * Last seen notification state of one content type in one context ("me" or "collab:<id>").
 */
public final class NotificationEntry {

    private final String contentType;
    private final String stateId;
    private final String context;

    public NotificationEntry(String contentType, String stateId, String context) {
        this.contentType = contentType;
        this.stateId = stateId;
        this.context = context;
    }

    public final String getContentType() {
        return contentType;
    }

    public final String getStateId() {
        return stateId;
    }

    public final String getContext() {
        return context;
    }

    /**
     * The context names the owner of the content.
     */
    public final String getOwnerName() {
        // Returns the context unchanged, e.g. "me" or "collab:<id>"; it is not parsed into an
        // owner.
        return context;
    }
}
