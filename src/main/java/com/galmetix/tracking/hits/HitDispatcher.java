package com.galmetix.tracking.hits;

import java.util.Hashtable;

/**
 * Background thread implementation used to dispatch queued AppMeasurement hits
 */
final class HitDispatcher extends Thread {

	/** Interval specifies how often should application wait for new hits before resending them  */
	long sleepMillis;
	
	/** Pending Hits */
	int pending;
	
	/** Parent instance */
	public HitQueue owner;
			
	/** Finished flag */
	public boolean finished;
	
	/**
	 * Pending is sampled here so the first loop pass knows whether hits were queued before the
	 * thread started.
	 */
	public HitDispatcher(HitQueue o) {
		sleepMillis = 0;
		pending = 0;
		owner = null;
		finished = false;
		
		owner = o;
		
		if (owner.hits != null) {
			pending = owner.hits.size();
		}
		
		// dispatchInterval is rounded to whole milliseconds and restored after each sleep, so a
		// 30000 ms backoff lasts one cycle only.
		sleepMillis = Math.round(owner.dispatchInterval);
		// Daemon so an idle dispatcher does not keep the process alive.
		setDaemon(true); // will terminate after application
	}
	
	/** Main thread processing logic */
	public final void run() {
		
		try {
			String hitrow;
	
			String urlString;
	
			while(!finished)
			{
				if(com.telteno.mobile.sync.ConnectivityBroadcastReceiver.isConnected()) { // network connection is on
			
					if(pending>0) { // at least one hit row exists    
						hitrow = null;
						
						// extract next hit
						synchronized(owner.hits) {
							// The hit is taken off the queue under the lock so no other thread can
							// take the same row.
							if(owner.hits!=null && owner.hits.size()>0) {
								hitrow = (String)owner.hits.get(0);
								owner.hits.remove(0);
							}
						}
						
						// post hit
						if(hitrow != null) {

							Hit hit = Hit.parse(hitrow);
							urlString = hit.getUrl();
							Hashtable post_params = hit.getParams();
							
							boolean postOk = owner.sender.send(urlString, post_params);
							if(postOk) { // data has been sent
								// update storage
								if(owner.offlineTrackingEnabled) {
									// Storage is rewritten after a successful send so the sent hit
									// is not replayed from offline storage.
									owner.persistHits();
								}
							} else { 
								android.util.Log.e("HitDispatcher", "AppMeasurement Error : Error Sending Hit");
								
								// posting failed: wait longer and put the hit back in front of the queue
								if(owner.offlineTrackingEnabled) {
									synchronized(owner.hits) {
										sleepMillis = 30000;
										// A failed hit goes back to the front to keep the order;
										// without offline tracking it is dropped.
										owner.hits.add(0, hitrow);
									}
								}
							}
						}
					}
					
					synchronized(owner.hits) {
						pending = owner.hits.size();
				
						// The thread ends once the queue is empty; new hits after that need a new
						// dispatcher.
						if(pending==0) { // no data left to process	, finish
							finished	= true;
						}
					}
				}
				else { // no connection
					// With no network the queue is untouched and the thread retries after 30
					// seconds.
					sleepMillis = 30000;
				}
	
				Thread.sleep(sleepMillis);
				sleepMillis = Math.round(owner.dispatchInterval);
			}
		} catch (InterruptedException e) {
			android.util.Log.e("HitDispatcher", "AppMeasurement Error : Background Thread Interrupted : " + e.getMessage());
		}
	}
}
