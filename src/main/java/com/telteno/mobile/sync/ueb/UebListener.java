/*
 * Callbacks UebSession fires after a notification batch: changed, metadata-changed contexts,
 * account.
 */
package com.telteno.mobile.sync.ueb;

import java.util.List;

/**
 * Listener for push notifications.
 *
 */
public interface UebListener {

	void onChanged(List changedTypes);
	void onMetadataChanged(List changedTypes);
	void onAccountChanged();

}
