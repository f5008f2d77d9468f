/*
 * Maps a content item or backup folder to a drawable resource ID by building field names and
 * reading them reflectively from a resource class. getIconResId takes device details from the
 * item's backup folder or, if there is none, from its user metadata JSON. getIconResIdForItem
 * handles cloud folders first. Both end in resolveIconResId, which tries findIconResId in a fixed
 * fallback order and otherwise returns the given default.
 */
package com.telteno.mobile.sync.util;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.devices.DeviceCategory;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.fsio.devices.DevicePlatform;
import com.telteno.mobile.backend.fsio.devices.FolderType;

import com.telteno.mobile.sync.R;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class FileTypeIconResolver {
    private final Class resourceClass;
    private final String iconPrefix;

    /**
     * resourceClass must expose public static int fields, because getField sees only public
     * members.
     */
    public FileTypeIconResolver(Class resourceClass, String iconPrefix) {
        this.resourceClass = resourceClass;
        this.iconPrefix = iconPrefix;
    }

    public FileTypeIconResolver() {
        this(R.drawable.class, "ic_grid_filetype_folder_");
    }

    public final int getIconResId(ContentMedia item) {
        DeviceCategory category = DeviceCategory.unknown;
        DevicePlatform platform = DevicePlatform.unknown;
        String model = "";

        DeviceFolder compatibleFolder = item.backupInfo;
        if (compatibleFolder != null) {
            return getIconResIdForItem(compatibleFolder, R.drawable.ic_grid_filetype_folder_any_device);
        }

        try {
            // Each value is tried under an underscored key first, then a joined spelling. Metadata
            // that is not JSON throws, leaving unknown category and platform and an empty model.
            JSONObject metadata = new JSONObject(item.getUserMetadata());
            category = DeviceCategory.parse(metadata.optString("device_category",
                    metadata.optString("devicecategory")));
            platform = DevicePlatform.parse(metadata.optString("device_platform",
                    metadata.optString("deviceplatform")));
            model = metadata.optString("device_model",
                    metadata.optString("devicemodel", ""));
        } catch (Exception ex) {
        }

        return resolveIconResId(category, platform, model, R.drawable.ic_grid_filetype_folder_any_device);
    }

    public final int getIconResIdForItem(DeviceFolder backupFolder, int defaultIconResId) {
        DeviceCategory category = DeviceCategory.parse(backupFolder.getCategory());
        DevicePlatform platform = backupFolder.getPlatform();
        String model = backupFolder.getModel();

        // A cloud folder with an unknown platform first tries the prefix plus the cloud folder
        // type's string plus "__"; if that field is absent, normal resolution follows.
        if (backupFolder.getFolderType() == FolderType.cloud && platform == DevicePlatform.unknown) {
            try {
                Field resField = resourceClass.getField(iconPrefix + FolderType.cloud.toString() + "__");
                if (resField != null) {
                    return resField.getInt(null);
                }
            } catch (Exception ex) {
            }
        }

        return resolveIconResId(category, platform, model, defaultIconResId);
    }

    /**
     * Tries in order (category, platform, model), (category, no platform, model), (neither,
     * model), (category, platform, no model), (category, no platform, no model), (no category,
     * platform, no model). The first field found wins; otherwise defaultIconResId is returned
     * unchanged.
     */
    private int resolveIconResId(DeviceCategory category, DevicePlatform platform, String model, int defaultIconResId) {
        Integer iconResId = findIconResId(category, platform, model);

        if (iconResId != null) {
            defaultIconResId = iconResId;
        } else {
            iconResId = findIconResId(category, DevicePlatform.unknown, model);
            if (iconResId != null) {
                defaultIconResId = iconResId;
            } else {
                iconResId = findIconResId(DeviceCategory.unknown, DevicePlatform.unknown, model);
                if (iconResId != null) {
                    defaultIconResId = iconResId;
                } else {
                    iconResId = findIconResId(category, platform, "");
                    if (iconResId != null) {
                        defaultIconResId = iconResId;
                    } else {
                        iconResId = findIconResId(category, DevicePlatform.unknown, "");
                        if (iconResId != null) {
                            defaultIconResId = iconResId;
                        } else {
                            iconResId = findIconResId(DeviceCategory.unknown, platform, "");
                            if (iconResId != null) {
                                defaultIconResId = iconResId;
                            }
                        }
                    }
                }
            }
        }

        return defaultIconResId;
    }

    /**
     * After lowercasing, this removes every character that is not an ASCII letter or digit from
     * the model.
     */
    private static final Pattern INVALID_NAME_CHARS = Pattern.compile("[^a-z0-9]");

    /**
     * Builds prefix + platform + "_" + category + "_" + model, with unknown enums contributing "".
     * For example, the default prefix with both unknown and model "Tab 2" gives
     * "ic_grid_filetype_folder___tab2". Locale.US keeps the lowercasing independent of the device
     * locale. A null model throws inside the try and counts as not found.
     */
    private Integer findIconResId(DeviceCategory category, DevicePlatform platform, String model) {
        Integer intId = null;
        try {
            String categoryStr = category == DeviceCategory.unknown ? "" : category.toString();
            String platformStr = platform == DevicePlatform.unknown ? "" : platform.toString();
            String modelStr;
            Matcher matcher = INVALID_NAME_CHARS.matcher(model.toLowerCase(Locale.US));
            modelStr = matcher.replaceAll("");

            String resName = iconPrefix + platformStr + "_" + categoryStr + "_" + modelStr;
            Field field = resourceClass.getField(resName);
            if (field != null) {
                intId = field.getInt(null);
            }
        } catch (Exception ex) {
        }

        return intId;
    }
}
