/*
 * Mutable snapshot of one upload or download, filled in through setters by whatever drives the
 * transfer. Most numeric fields start at -1 to mean not yet known, and only the two byte counters
 * feed the derived progress percentage.
 */
package com.telteno.mobile.backend.fsio;

import java.util.Date;

/**
 * Upload or download transfer statistics in a given point in time.
 *
 *
 */
public final class TransferStats {

    // Local filesystem path for the target of the operation.
    private String localPath;

    // Path of the file in the backend.
    private String remotePath;

    private long retryCount = -1;

    private long lastError = -1;

    private String mimeType;

    private String title;

    /** Bytes transferred so far. */
    private long bytesDone = -1;

    /** Total size of file in bytes. */
    private long totalBytes = -1;

    /**
     * Unlike the other counters, this one starts at 0 rather than -1.
     */
    private long attempts;

    private long startedAt = -1;

    private long queuedAt = -1;

    private long lastUpdate = -1;

    private long pausedAt = -1;

    private long etaMs = -1;

    private long chunkSize = -1;

    private long speed = -1;

    private long skippedBytes = -1;

    private long uploadedBytes = -1;

    private long downloadedBytes = -1;

    /**
     * Stays null until a date is set.
     */
    private Date modifiedDate = null;

    /**
     * Rounds the done/total ratio to a whole percent; for example, 512 of 2048 bytes gives 25. An
     * unknown total (-1) reports 0 without dividing. The float casts avoid long division, which
     * would give 0 until the transfer finished.
     */
    public final int getProgressPercent() {
        return totalBytes != -1 ? Math.round((float)bytesDone / (float)totalBytes * 100.0f) : 0;
    }

    public final long getBytesDone() {
        return bytesDone;
    }

    public final void setBytesDone(long bytesDone) {
        this.bytesDone = bytesDone;
    }

    public final long getTotalBytes() {
        return totalBytes;
    }

    public final void setTotalBytes(long bytesTotal) {
        totalBytes = bytesTotal;
    }

    public final long getStartedAt() {
        return startedAt;
    }

    public final void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public final void setRetryCount(long retryCount) {
        this.retryCount = retryCount;
    }

    public final void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public final void setEtaMs(long etaMs) {
        this.etaMs = etaMs;
    }

    public final void setSpeed(long speed) {
        this.speed = speed;
    }

    public final Date getModifiedDate() {
        return modifiedDate;
    }

    public final void setModifiedDate(Date date) {
        this.modifiedDate = date;
    }

    public final void setRemotePath(String remoteEntityPath) {
        this.remotePath = remoteEntityPath;
    }

    public final String getLocalPath() {
        return localPath;
    }

    public final void setLocalPath(String localSourcePath) {
        this.localPath = localSourcePath;
    }

    public final void setAttempts(long attempts) {
        this.attempts = attempts;
    }

    public final long getAttempts() {
        return attempts;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

}
