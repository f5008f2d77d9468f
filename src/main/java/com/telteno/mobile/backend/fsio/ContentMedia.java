/*
 * Describes one entry of the remote backend (a file, folder, local list or collaboration) along
 * with the client-side state attached to it. Each constructor fills the final fields and sets
 * hashKey to the MD5 of a validated path, and equals and hashCode rely on that key. The type
 * field, which setFileInfo can replace, drives most predicates as well as getApiPath,
 * getAccessLevel and getDisplayTitle. Flags such as starred or backup point are parsed from the
 * user metadata JSON string on every call, and parceling writes the whole object as a
 * Serializable.
 */
package com.telteno.mobile.backend.fsio;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.fsio.devices.DevicePlatform;
import com.telteno.mobile.backend.fsio.lists.ContentRef;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.stream.AudioStreamDetails;
import com.telteno.mobile.sync.stream.StreamDetails;
import com.telteno.mobile.sync.stream.VideoStreamDetails;
import com.telteno.mobile.sync.util.ActivityHelper;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileHasher;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A media descriptor object.
 *
 *
 */
public class ContentMedia implements Parcelable, Serializable {

    /**
     * Holds the three built-in local list paths. Membership tests against this set are exact and
     * case-sensitive.
     */
    private static final Set LOCAL_LIST_PATHS = new HashSet(Arrays.asList(
                    "/locallist/favorites",
                    "/locallist/offline",
                    "/locallist/shared"
            ));

    /**
     * Android uses this to recreate instances from a Parcel; writeToParcel stores the object in
     * serialized form.
     */
    public static final Parcelable.Creator CREATOR =  new ContentMediaCreator();

    /** Content type. */
    public ContentType type;

    /** Display name of the file. */
    public final String displayName;
    /**
     * The first two constructors copy this from displayName; the full constructor derives it
     * through FileUtils.getFileName instead.
     */
    public final String title;

    /** Absolute path of the file in the remote backend. */
    public final String path;
    /**
     * MD5 of a validated path (the API path for collaborations). It is the only field hashCode
     * uses and one of the two fields equals compares.
     */
    public final String hashKey;

    /** File and folder creation time. */
    public final Date createdDate;

    /**
     * The short constructors set this to createdDate; only the full constructor takes a separate
     * value.
     */
    public final Date modifiedDate;

    /** Last modified date. */
    private final Date lastModified;

    /** Backend version ETag. */
    private final String etag;

    /** Optional file checksum. */
    private final String checksum;

    public final String subtitle;

    /** The user who owns the file. */
    public final String owner;

    /** Size of the file. */
    public final long size;

    // Version id from the backend.
    public final long versionId;

    /**
     * Only the first element is read here: isShared treats any value other than "0" (ignoring
     * case) as shared.
     */
    public final String[] tags;

    /** Automatic image previews. */
    public ThumbnailSpec preview;

    public ThumbnailSpec thumbnail;

    /** Icon for the media item */
    private ThumbnailSpec icon;

    /** Metadata revision */
    public int revision;

    /** Number of pending operations */
    public int pendingOps;

    /**
     * Backend data folder of the owning device; isCloud looks it up in SyncDatabase to find that
     * device.
     */
    public String backupPath;

    /**
     * Device record that getDisplayTitle uses to name device folders. It may be null, in which
     * case the plain title is shown.
     */
    public DeviceFolder backupInfo;

    /**
     * Raw level from the backend. isFolderLike treats 2 as folder-like, and getAccessLevel reports
     * 2 for folders and lists whatever this holds.
     */
    public int accessLevel;

    /**
     * Extra file details; when set, a known type here overrides this item's type.
     */
    private ContentMedia2 fileInfo;

    // Timestamp of the last local modification, -1 when not set.
    private long localModified = -1;

    // Timestamp of the last remote sync, -1 when not set.
    private long lastRemoteSync = -1;

    // User metadata as a JSON string
    private String userMetadata;
    /**
     * Stored and returned as given; nothing in this class interprets the bits.
     */
    private int flags;
    /**
     * Time in milliseconds after which refreshMetadataIfExpired asks for a fetch. It stays 0 until
     * setMetadataRevision runs, so a new item counts as expired.
     */
    private long metadataExpiry;

    private boolean needsRefresh;

    // Collaboration id
    private String collabId;

    private final String shareInfo;

    public String parentPath;

    public List children;

    /**
     * Any value other than VISIBLE makes isHidden return true.
     */
    private Visibility visibility;

    // date created
    private final Long createdAt;

    // date updated
    private final Long updatedAt;

    // note entry text
    private final String noteText;

    /**
     * Candidate streams for getStreamUrl; null or empty means there is no stream URL.
     */
    private List streams;

    private final String note;

    /**
     * Constructs a new list item with minimal info.
     */
    public ContentMedia(String path, String displayName, Date createdDate) {
        this.path = path;
        // Hashing the raw path also asserts that it is a valid backend path.
        hashKey = normalizePath(this.path);

        this.displayName = displayName;
        title = this.displayName;

        this.createdDate = createdDate;
        lastModified = this.modifiedDate = this.createdDate;

        etag = null;
        tags = null;
        checksum = null;
        subtitle = null;
        owner = null;
        size = 0;
        this.versionId = 0;
        type = ContentType.FSIO_LIST;
        visibility = Visibility.VISIBLE;

        shareInfo = null;
        note = null;
        // This constructor sets the timestamps to 0 rather than null.
        createdAt = 0L;
        updatedAt = 0L;
        noteText = null;
    }

    /**
     * Builds a collaboration entry: id is kept as collabId, and the two timestamps and the caption
     * fill the note fields.
     */
    public ContentMedia(String path, String displayName, Date createdDate, String id, Long dateCreated, Long dateUpdated, String caption) {
        this.path = path;
        // The type must be set before the key is computed, because getApiPath adds the collab
        // prefix only for collaboration items; hashing earlier would use a different path.
        type = ContentType.FSIO_COLLABORATION;
        hashKey = normalizePath(this.getApiPath());

        this.displayName = displayName;
        title = this.displayName;

        this.createdDate = createdDate;
        lastModified = this.modifiedDate = this.createdDate;

        etag = null;
        tags = null;
        checksum = null;
        subtitle = null;
        owner = null;
        size = 0;
        this.versionId = 0;
        visibility = Visibility.VISIBLE;
        shareInfo = null;
        note = null;
        this.collabId = id;
        this.createdAt = dateCreated;
        this.updatedAt = dateUpdated;
        this.noteText = caption;
    }

    /**
     * Delegates to the full constructor with a null note.
     */
    public ContentMedia(String path, String displayName, Date createdDate, Date modifiedDate,
                        Date lastModifiedDate, String etag, String[] tags, String checksum, ContentType type, String subtitle, String owner,
                        long size, long versionId) {
        this(path, displayName, createdDate, modifiedDate, lastModifiedDate, etag, tags, checksum, type, subtitle,
                owner, size, versionId, null);
    }

    public ContentMedia(String path, String displayName, Date createdDate, Date modifiedDate,
                        Date lastModifiedDate, String etag, String[] tags, String checksum, ContentType type, String subtitle, String owner,
                        long size, long versionId, String note) {
        this.path = path;
        hashKey = normalizePath(this.path);

        this.displayName = displayName;
        // The title is derived from displayName through FileUtils rather than copied.
        this.title = FileUtils.getFileName(displayName);

        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.lastModified = lastModifiedDate;
        this.etag = etag;
        this.tags = tags;
        this.checksum = checksum;
        this.subtitle = subtitle;
        this.owner = owner;
        this.size = size;
        this.versionId = versionId;
        visibility = Visibility.VISIBLE;
        shareInfo = null;
        createdAt = 0L;
        updatedAt = 0L;
        noteText = null;

        this.note = note;


        // A null type falls back to FILE_UNKNOWN, so the type.equals calls in the predicates start
        // with a non-null receiver.
        if (type == null) {
            this.type = ContentType.FILE_UNKNOWN;
        } else {
            this.type = type;
        }
    }

    /**
     * Backend entity path
     */
    public final String getPath() {
        return path;
    }

    /**
     * Backend entity display name
     */
    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Last modified date
     */
    public final Date getLastModified() {
        return lastModified;
    }

    /**
     * Remote entity etag
     */
    public final String getEtag() {
        return etag;
    }



    /**
     * Optional file checksum
     */
    public final String getChecksum() {
        return checksum;
    }



    public final void setStreams(List streams) {
        this.streams = streams;
    }

    public final List getChildren() {
        return children;
    }

    public final ThumbnailSpec getPreview() {
        return preview;
    }

    public final ThumbnailSpec getThumbnail() {
        return thumbnail;
    }

    public final ThumbnailSpec getIcon() {
        return icon;
    }

    public final String getOwner() {
        return this.owner;
    }

    public final long getSize() {
        return this.size;
    }

    public final long getVersionId() {
        return this.versionId;
    }

    public final ContentType getType() {
        return this.type;
    }

    public final Long getCreatedAt() {
        return this.createdAt;
    }

    public final Long getUpdatedAt() {
        return this.updatedAt;
    }

    public final String getNoteText() {
        return this.noteText;
    }

    /**
     * Sets the last modified timestamp on the device.
     */
    public final void setLocalModified(long localModified) {
        this.localModified = localModified;
    }

    public final void setLastRemoteSync(long remoteSync) {
        this.lastRemoteSync = remoteSync;
    }

    public final boolean isLocalList() {
        // Uses the exact, case-sensitive set lookup; the three per-list checks below ignore case
        // instead.
        return type.equals(ContentType.FSIO_LIST) && LOCAL_LIST_PATHS.contains(path);
    }

    public final boolean isFavoritesList() {
        return type.equals(ContentType.FSIO_LIST) && path.equalsIgnoreCase("/locallist/favorites");
    }

    public final boolean isOfflineList() {
        return type.equals(ContentType.FSIO_LIST) && path.equalsIgnoreCase("/locallist/offline");
    }

    public final boolean isSharedList() {
        return type.equals(ContentType.FSIO_LIST) && path.equalsIgnoreCase("/locallist/shared");
    }

    /**
     * Prefers the remote sync time and falls back to the local modification time. With remote at
     * -1 and local at 1700 it returns 1700; with both unset it returns -1.
     */
    public final long getLastSyncTime() {
        return lastRemoteSync != -1 ? lastRemoteSync : localModified;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ContentMedia))
            return false;

        ContentMedia other = (ContentMedia) obj;

        // Two items with the same path still differ when their last remote sync times differ.
        // Because hashCode uses only the key, equal items always share a hash.
        if (!hashKey.equals(other.hashKey) || this.lastRemoteSync != other.lastRemoteSync)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return this.hashKey.hashCode();
    }

    /** Sets the file info. A known type from the file info replaces the type of this item.
     * @param fileInfo
     */
    public final void setFileInfo(ContentMedia2 fileInfo) {
        // A null info, or one whose type is null or FILE_UNKNOWN, keeps the current type. Any
        // other type from the info replaces this item's type.
        this.fileInfo = fileInfo;

        if (this.fileInfo != null) {
            ContentType type = this.fileInfo.getType();
            if( type != null && type != ContentType.FILE_UNKNOWN ) {
                this.type = type;
            }
        }
    }

    public final void setMetadataRevision(int revision, long metadataExpiry) {
        this.metadataExpiry = metadataExpiry;
        this.revision = revision;
    }

    public final ContentMedia2 getFileInfo() {
        return fileInfo;
    }

    public final String getUserMetadata() {
        return userMetadata;
    }

    /**
     * Parses userMetadata anew on every call. A missing key, or any exception while parsing,
     * yields the default; a present key returns its value uncast.
     */
    private Object readMetadataValue(String key, Object defaultValue) {
        try {
            JSONObject metadataJson = new JSONObject(userMetadata);
            return metadataJson.has(key) ? metadataJson.opt(key) : defaultValue;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public final void setUserMetadata(String userMetadata) {
        this.userMetadata = userMetadata;
    }

    /**
     * Returns the local lists this item belongs to.
     * @return a list of observed content refs
     */
    public final List getObservedRefs() {
        // Each ref pairs a local list path with this item's API path. An item can be placed in all
        // three lists at once, and every folder-like item goes to the offline list.
        List observedPaths = new ArrayList();
        if (this.isStarred())
            observedPaths.add(new ContentRef("/locallist/favorites", this.getApiPath()));

        if (this.isShared()) {
            observedPaths.add(new ContentRef("/locallist/shared", this.getApiPath()));
        }

        if(this.isFolderLike()) {
            observedPaths.add(new ContentRef("/locallist/offline", this.getApiPath()));
        }

        return observedPaths;
    }

    public final void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public final boolean hasPreviewImages() {
        return preview != null || thumbnail != null;
    }

    public final boolean isStarred() {
        // Only a "starred" value equal to "true", ignoring case, counts. Unparsable metadata is
        // logged and read as not starred.
        if (userMetadata != null && userMetadata.length() > 0) {
            try {
                JSONObject metadataJson = new JSONObject(userMetadata);
                return (metadataJson.has("starred") &&
                        metadataJson.getString("starred").equalsIgnoreCase("true"));
            } catch (JSONException e) {
                Logger.logWarn("ContentMedia", "invalid user metadata");
            }

        }
        return false;
    }

    public final boolean isRefreshNeeded() {
        return needsRefresh;
    }

    public final String getDataUrl() {
        // Builds the download URL from the encoded API path, keeping slashes unencoded. For API
        // path "/me/files/a b.txt" and version 7 it yields the host plus
        // "/v2/data/me/files/a%20b.txt?version_id=7".
        return SyncApplication.getFsioDataHost() + "/v2/data" +
                Uri.encode(getApiPath(), "/") + "?version_id=" + versionId;
    }

    public final void setPreviewAndThumbnail(ThumbnailSpec preview, ThumbnailSpec thumbnail) {
        this.preview = preview;
        this.thumbnail = thumbnail;
    }

    public final void setIcon(ThumbnailSpec icon) {
        this.icon = icon;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final void refreshMetadataIfExpired() {
        // Collaborations, items with pending operations and items with an empty display name are
        // never refreshed here.
        if (type != ContentType.FSIO_COLLABORATION && pendingOps == 0 && displayName.length() > 0) {
            long systemTime = System.currentTimeMillis();
            if (metadataExpiry < systemTime) {
                Logger.logDebug("ContentMedia", displayName + " metadata is out of date. Fetch now");
                // Moves the item's path ahead of others in the sync manager instead of fetching it
                // inline.
                SyncApplication.getSyncManager().prioritize(path);
            } else {
                // The remaining time is logged in whole seconds by integer division; for example,
                // 90500 ms logs 90.
                Logger.logDebug("ContentMedia", displayName + "metadata is out of date. Update attempt after "
                        + (metadataExpiry - systemTime) / 1000 + " seconds.");
            }
        }
    }

    public final int getAccessLevel() {
        // Folders and lists always report access level 2
        return  (type.equals(ContentType.FOLDER) || type.equals(ContentType.FSIO_LIST)) ? 2 : accessLevel;
    }

    public final boolean isFolderLike() {
        // Checks the raw accessLevel field, so an access level of 2 makes an item of any type
        // folder-like.
        return type.equals(ContentType.FOLDER) || type.equals(ContentType.FSIO_LIST) || accessLevel == 2;
    }

    public final boolean isFolder() {
        return type.equals(ContentType.FOLDER);
    }

    public final boolean isCloud() {
        if (isFsioList() || isCollaboration() || isInCollaboration()) {
            // lists and collaboration items are never cloud
            return false;
        }

        // Every other item asks the device table which device owns backupPath and reports that
        // device's cloud flag. No matching device means the item is not cloud.
        DeviceFolder devFile = SyncDatabase.getDeviceByDataFolder(backupPath);
        boolean isCloud = devFile != null && devFile.isCloud();
        return isCloud;
    }

    public final boolean isFsioList() {
        return type.equals(ContentType.FSIO_LIST);
    }

    public final boolean hasRemoteSyncTimestamp() {
        return lastRemoteSync != -1;
    }

    public final boolean isBackupPoint() {
        // Reads "backup_point" from the metadata. The empty-string default makes missing or
        // unparsable metadata return false.
        return ((String)readMetadataValue("backup_point", "")).equalsIgnoreCase("true");
    }

    public final String getBackupPoint() {
        return (String)readMetadataValue("backup_point", "");
    }

    public final boolean isOwnUploadsFolder() {
        // Matches only the Uploads folder under this device's own formatted name.
        return ("/me/files/devices/" + ClientPreferences.getFormattedDeviceName() + "/Uploads").equals(path);
    }

    public final boolean isWebDeviceFolder() {
        return "/me/files/devices/Web".equals(path);
    }

    public final boolean isDeviceFolder() {
        if (!isInCollaboration() && type==ContentType.FOLDER) {
            // For "/me/files/devices/Phone" the split gives "", "me", "files", "devices", "Phone":
            // five segments with "devices" second to last. So only direct children of a devices
            // folder qualify.
            String [] pathSegments = path.split("/");
            if(pathSegments.length==5 &&
                    pathSegments[pathSegments.length -2].equals("devices")) {
                return true;
            }
        }
        return false;
    }

    public final boolean isCollaboration() {
        return type.equals(ContentType.FSIO_COLLABORATION);
    }
    public final boolean isInCollaboration() {
        // Collaborations themselves are excluded, so this holds only for entries inside one.
        return FileUtils.isCollabPath(path) && !isCollaboration();
    }

    public final boolean isRegularEntry() {
        return !isDeviceFolder() && !isLocalList() && !isCollaboration();
    }

    /**
     * Picks a user-facing title by case: audio tracks, device folders, the standard photo, video
     * and upload subfolders, the local lists, and otherwise the plain title. It returns null for a
     * null item.
     */
    public static String getDisplayTitle(Context context, ContentMedia item) {
        if (item == null) {
            return null;
        }
        else if (item.type == ContentType.MEDIA_AUDIO) {
            ContentMedia2 fileInfo = item.fileInfo;
            // Falls back to the title unless the file info supplies both values used as format
            // arguments.
            if (fileInfo == null || fileInfo.getPath() == null || fileInfo.getExtension() == null) {
                return item.title;
            }
            else {
                return context.getString(R.string.ARTIST_TRACK, fileInfo.getPath(), fileInfo.getExtension());
            }
        }
        else if (item.isDeviceFolder() && ((String) item.readMetadataValue("device_platform", "")).equalsIgnoreCase(DevicePlatform.contentportal.name())) {
            return context.getString(R.string.WEB_DEVICE_FOLDER_NAME_TITLE);
        }
        else if (item.isDeviceFolder()) {
            DeviceFolder deviceObject = item.backupInfo;// get device object
                if (deviceObject != null) {
                    if (deviceObject.getDataFolder().equals("devices/Web")) {
                        return context.getString(R.string.WEB_DEVICE_FOLDER_NAME_TITLE);
                    }
                    return deviceObject.getName();
                }
            return item.title;
        }
        else {
            String DEFAULT_FOLDER_NAME_TITLE = ActivityHelper.getImageBackupFolderName();
            String path = item.path;
            // Only folders whose title matches the image backup folder name, "Videos" or "Uploads"
            // take this branch.
            if(item.type == ContentType.FOLDER && (item.title.equals(DEFAULT_FOLDER_NAME_TITLE) || item.title.equals("Videos") || item.title.equals("Uploads"))) {
                // strip the item's own name from its path
                String parentPath = item.path.replace("/" + item.title, "");

                // For "/me/files/devices/Phone/Videos" titled Videos, the parent path is
                // "/me/files/devices/Phone", and its last slash sits just before "Phone".
                int lastPathIndex = parentPath.lastIndexOf("/");
                String userIdOrDeviceName = null;
                String parentName = null;

                if (parentPath.startsWith("/me")) {
                    // Skips the 10-character "/me/files/" prefix, so the example yields "devices",
                    // with parentName "/Phone" (leading slash included).
                    userIdOrDeviceName = parentPath.substring(10, lastPathIndex);
                    parentName = parentPath.substring(lastPathIndex);
                } else {
                    // Other paths skip their first 7 characters instead.
                    userIdOrDeviceName = parentPath.substring(7, lastPathIndex);
                    parentName = parentPath.substring(lastPathIndex);
                }
                //Generate appropriate path display name for Device Folder and its children
                if (userIdOrDeviceName.equals("devices") && !(parentName.equalsIgnoreCase("web")) && !(item.backupPath.equals("devices/Web"))) {
                    String itemname = "";
                    // compare title with condition for camera media, video and upload media
                    if (item.title.equals(DEFAULT_FOLDER_NAME_TITLE)) {
                        itemname = context.getString(R.string.FOLDER_NAME_FOR_PHOTOS);
                    } else if (item.title.equals("Videos")) {
                        itemname = context.getString(R.string.FOLDER_NAME_FOR_VIDEOS);
                    } else if (item.title.equals("Uploads")) {
                        itemname = context.getString(R.string.FOLDER_NAME_FOR_UPLOADS);
                    }
                    return itemname;
                }
                return item.title;
            }
            else {
                // The three local lists map to their filter titles.
                if (LOCAL_LIST_PATHS.contains(path)) {
                    if (path.equals("/locallist/favorites")) {
                        return context.getString(R.string.FILTERS_SELECT_FAVORITES_TITLE);
                    } else if (path.equals("/locallist/shared")) {
                        return context.getString(R.string.FILTERS_SELECT_SHARED_TITLE);
                    } else if (path.equals("/locallist/offline")) {
                        return context.getString(R.string.FILTERS_SELECT_LOCALS_TITLE);
                    } else {
                        Assert.assertTrue(false);
                        Logger.logError("ContentMedia", "Unknown static fsio list key: " + path);
                    }
                }
                return item.title;
            }
        }
    }

    public final void setVisibility(Visibility visibility) {
        this.visibility = visibility;
    }

    public final boolean isHidden() {
        return visibility != Visibility.VISIBLE;
    }

    public final boolean isShared() {
        // Null or empty tags mean the item is not shared.
        return tags != null && tags.length > 0 && !tags[0].equalsIgnoreCase("0");
    }

    /**
     * Examples: "/files/a" becomes "/me/files/a"; a path starting with "/me", or one inside a
     * collaboration, is returned as is; a collaboration with path "x" becomes "/collab:x".
     */
    public final String getApiPath() {
        if (type == ContentType.FSIO_COLLABORATION)
            return "/collab:" + path;
        if (path.startsWith("/me") || isInCollaboration())
            return path;
        return "/me" + path;
    }

    public static boolean isValidPath(String path) {
        // Accepts only paths under these prefixes, the collaborations root itself, or a path
        // FileUtils recognizes as a collaboration path. Null is invalid.
        return (path != null && (path.startsWith("/collaborations/") || path.startsWith("/me/files/") ||
                path.startsWith("/me/lists/") || path.startsWith("/locallist/") ||
                        FileUtils.isCollabPath(path) || path.equals("/collaborations")));
    }

    public static String normalizePath(String path) {
        // The JUnit assertion throws for an invalid path; a valid path is hashed unchanged.
        Assert.assertTrue(isValidPath(path));
        return FileHasher.md5OfString(path);
    }

    public final String getStreamUrl() {
        // Videos take the stream chosen for display and every other type takes the highest
        // bitrate. A missing list or no suitable stream returns null.
        if (streams != null && streams.size() > 0) {
            StreamDetails preferredStream = null;
            if (type == ContentType.MEDIA_VIDEO) {
                preferredStream = VideoStreamDetails.selectVideoForDisplay(streams);
            } else {
                preferredStream = AudioStreamDetails.selectHighestBitrate(streams);
            }
            if (preferredStream == null) {
                Logger.logInfo("ContentMedia", "Didn't find suitable stream URL for file [key]: " + path);
            } else {
                String url = preferredStream.getUrl();
                Logger.logInfo("ContentMedia", "Found a stream URL for file [key]: " + path);
                return url;
            }
        }
        return null;
    }




    public final boolean isLocalTimestampUnset() {
        // True only while localModified still holds its initial -1.
        return localModified==-1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes the whole object, with every non-transient field, through Java serialization
        // instead of field by field.
        parcel.writeSerializable(this);
    }

}
