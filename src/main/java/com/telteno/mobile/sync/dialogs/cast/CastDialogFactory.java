package com.telteno.mobile.sync.dialogs.cast;

import android.support.v7.app.MediaRouteDialogFactory;

/**
 * Dialog factory set on the cast button (ChromecastManager.attachDialogFactory).
 */
public class CastDialogFactory extends MediaRouteDialogFactory {
}
