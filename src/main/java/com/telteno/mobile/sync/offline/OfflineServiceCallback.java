/*
 * Listener that asks the service to refresh its offline tasks once an offline refresh finishes.
 */
package com.telteno.mobile.sync.offline;

final class OfflineServiceCallback implements RefreshListener {
	OfflineServiceCallback(OfflineService service) {
		super();
		
		this.service = service;
	}
	@Override
	public final void onFinished() {
		service.refreshOfflineTasks();
	}
	
	final OfflineService service;
}
