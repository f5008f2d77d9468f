/*
 * Immutable record of one collaboration participant, with its ids, access list, role and created
 * and modified dates, each set in the constructor and returned by a getter.
 */
package com.telteno.mobile.backend.fsio.collaboration;

import java.util.Date;

/**
 * A participant of a collaboration, as a journal entry relates it; id is the local row id.
 */
public final class Participant {
    private final String id;
    private final String participantId;
    private final String collaborationId;
    private final String uuid;
    private final String acl;
    private final String role;
    private final Date createdDate;
    private final Date modifiedDate;

    /**
     * No argument is checked, so any of them may be null.
     */
    public Participant(String id, String participantId, String collaborationId, String uuid,
            String acl, String role, Date createdDate, Date modifiedDate) {
        this.id = id;
        this.participantId = participantId;
        this.collaborationId = collaborationId;
        this.uuid = uuid;
        this.acl = acl;
        this.role = role;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
    }

    public final String getId() {
        return this.id;
    }

    public final String getParticipantId() {
        return this.participantId;
    }

    public final String getCollaborationId() {
        return this.collaborationId;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final String getAcl() {
        return this.acl;
    }

    public final String getRole() {
        return this.role;
    }

    public final Date getCreatedDate() {
        // Returns the Date object held, not a copy, so a caller that changes it changes this
        // record too; the same holds for the modified date.
        return this.createdDate;
    }

    public final Date getModifiedDate() {
        return this.modifiedDate;
    }
}
