/*
 * Query filter that restricts items to one device data folder. It counts as enabled only while a
 * folder is held, and it appends an escaped equality test on the dataFolder column to a SQL where
 * clause.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.database.DatabaseUtils;

import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.cache.SelectableItem;

import junit.framework.Assert;

/**
 * Filter for filtering items by a data folder.
 */
public final class DataFolderFilter extends SelectableItem {

    private DeviceFolder dataFolder;

    @Override
    public final void appendClause(final StringBuilder builder) {
        Assert.assertNotNull(this.dataFolder);
        // sqlEscapeString quotes the folder string as a SQL literal, so a folder value X yields
        // (dataFolder = 'X').
        builder.append("(").append("dataFolder").append(" = ")
                .append(DatabaseUtils.sqlEscapeString(this.dataFolder.getDataFolder())).append(")");
    }

    @Override
    public final boolean isEnabled() {
        return this.dataFolder != null;
    }

    @Override
    public final void setEnabled(final boolean enable) {
        // Only disabling changes state: it drops the folder, which makes isEnabled return false.
        if (!enable) {
            this.dataFolder = null;
        }
    }

    @Override
    public final String getLabel(final Context context) {
        return this.dataFolder.getName();
    }
}
