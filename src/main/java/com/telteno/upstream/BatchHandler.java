/*
 * Contract that PostBatchCallable relies on to check readiness, take queued events, mark them sent
 * and report the outcome.
 */
package com.telteno.upstream;

import java.util.LinkedList;

public interface BatchHandler
	    {
	        boolean canSend();
	        LinkedList drainEvents();
	        void reportResult(BatchResult result);
	        void markSent(LinkedList events);
	    }
