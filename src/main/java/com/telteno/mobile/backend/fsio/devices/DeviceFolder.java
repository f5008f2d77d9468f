/*
 * Serializable model of one device folder as the backend describes it. The constructor fixes the
 * key, name, type name, data folder and last-seen time. It derives the FolderType from the type
 * name and the folder id from the key through FileUtils.getFileName. Counts, usage and sync times
 * are filled in afterwards through setters, as DeviceFolderJsonParser does, and the platform enum
 * is re-derived whenever the platform name is set. The folder id is compared with the locally
 * stored device id to tell whether the folder is this device's own.
 */
package com.telteno.mobile.backend.fsio.devices;

import android.content.Context;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;

import java.io.Serializable;

public final class DeviceFolder implements Serializable {

    private String name;
    private String category;
    private String dataFolder;
    private String model;
    private String key;
    private String lastSeen;
    private String typeName;
    private String platformName;
    private String applicationVersion;
    private String lastFileSync;
    /**
     * Both stay null unless set. The parser sets them only for non-empty values, so null means no
     * sync time was reported.
     */
    private String lastSyncContacts = null;
    private String lastSyncMessages = null;
    /**
     * Fixed at construction from the key and never changed afterwards.
     */
    private final String folderId;
    private int fileUsage;
    private int fileVisibleCount;
    private int contactVisibleCount;
    private int messageVisibleCount;
    /**
     * Kept in step with platformName by setPlatformName.
     */
    private DevicePlatform platform;
    /**
     * Derived once in the constructor; an unrecognised or null type name gives unknown.
     */
    private FolderType folderType;

    public DeviceFolder(String key, String name, String typeName,
            String dataFolder, String lastSeen) {

        this.dataFolder = dataFolder;
        this.name = name;
        this.key = key;
        this.lastSeen = lastSeen;
        this.typeName = typeName;
        this.folderType = FolderType.parse(this.typeName);

        this.folderId = FileUtils.getFileName(key);
    }

    public final String getFolderId() {
        return this.folderId;
    }

    public final void setFileVisibleCount(int fileVisibleCount) {
        this.fileVisibleCount = fileVisibleCount;
    }

    public final void setFileUsage(int fileUsage) {
        this.fileUsage = fileUsage;
    }

    public final void setLastFileSync(String lastFileSync) {
        this.lastFileSync = lastFileSync;
    }

    public final int getContactVisibleCount() {
        return contactVisibleCount;
    }

    public final void setContactVisibleCount(int contactVisibleCount) {
        this.contactVisibleCount = contactVisibleCount;
    }

    public final String getLastSyncContacts() {
        return lastSyncContacts;
    }

    public final void setLastSyncContacts(String lastSyncContacts) {
        this.lastSyncContacts = lastSyncContacts;
    }

    public final int getMessageVisibleCount() {
        return messageVisibleCount;
    }

    public final void setMessageVisibleCount(int messageVisibleCount) {
        this.messageVisibleCount = messageVisibleCount;
    }

    public final String getLastSyncMessages() {
        return lastSyncMessages;
    }

    public final void setLastSyncMessages(String lastSyncMessages) {
        this.lastSyncMessages = lastSyncMessages;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final DevicePlatform getPlatform() {
        return platform;
    }

    public final void setPlatformName(String platformName) {
        this.platformName = platformName;
        // Parsing here means a null or unrecognised name still yields a non-null platform, namely
        // unknown.
        this.platform = DevicePlatform.parse(this.platformName);
    }

    public final String getPlatformName() {
        return platformName;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final String getModel() {
        return model;
    }

    public final void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public final String getDataFolder() {
        return dataFolder;
    }

    public final String getFilesPath() {
        // A data folder "abc" gives "/me/files/abc". A null data folder gives "/me/files/null"
        // through string concatenation.
        return "/me/files/" + dataFolder;
    }

    public final String getName() {
        return name;
    }

    public final String getDisplayName(Context context) {
        // Only the exact name "Web" is replaced by the localized title. A null name throws here
        // because equals is called on it.
        return name.equals("Web") ? context.getString(R.string.WEB_DEVICE_FOLDER_NAME_TITLE) : name;
    }

    public final String getKey() {
        return key;
    }

    public final String getTypeName() {
        return typeName;
    }

    public final FolderType getFolderType() {
        return folderType;
    }

    public final boolean isCloud() {
        // True only when the type name parsed to cloud.
        return (FolderType.cloud == folderType);
    }

    public final boolean isLocalDevice() {
        // The stored device id must not be null here, because equals is called on it.
        return ClientPreferences.getDeviceId().equals(getFolderId());
    }
}
