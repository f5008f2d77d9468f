/*
 * Immutable pair of an item key and the user-metadata JSON text that MetadataUpdateProvider sends
 * for that item.
 */
package com.telteno.mobile.backend.fsio.contentops;

public final class MetadataUpdateEntry {
  MetadataUpdateEntry(final String key, final String json) {
    this.itemKey = key;
    this.metadataJson = json;
  }
  protected final String itemKey;
  protected final String metadataJson;
}
