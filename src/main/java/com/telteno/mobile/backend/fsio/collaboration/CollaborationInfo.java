/*
 * Carries the fields of one collaboration as read from or sent to the server; values are set only
 * through the constructor and read through getters.
 */
package com.telteno.mobile.backend.fsio.collaboration;

import java.util.Date;

public final class CollaborationInfo {
    /**
     * Null when the object is built before the server has assigned an id, as in
     * CreateCollaboration.
     */
    private String id;
    private final String description;
    private final String name;
    private final long quota;
    /**
     * Both dates are null when the object is built locally before creation.
     */
    private final Date serverCreatedDate;
    private final Date serverModifiedDate;

    public CollaborationInfo(String description, String id, String name,
            long quota, Date serverCreatedDate, Date serverModifiedDate) {
        this.id = id;
        this.description = description;
        this.name = name;
        this.quota = quota;
        this.serverCreatedDate = serverCreatedDate;
        this.serverModifiedDate = serverModifiedDate;
    }

    public final String getId() {
        return this.id;
    }
    
    public final String getDescription() {
        return this.description;
    }

    public final String getName() {
        return this.name;
    }

    public final long getQuota() {
        return this.quota;
    }

    public final Date getServerCreatedDate() {
        return this.serverCreatedDate;
    }

    public final Date getServerModifiedDate() {
        return this.serverModifiedDate;
    }
}
