/*
 * Mutable progress state behind the notifications. It holds the current SyncState plus one
 * ProgressTracker2 queue per step in queues, and every change notifies the listener on the main
 * thread. Workers drive it with setTotal, addProgress, setCurrentFile and addName, which also make
 * the step they name current. setCompleted, setFailed, setCancelled and setPaused end or suspend
 * the run, each ignoring calls that would leave a finished state. The getters read the queue of
 * the current step, and while paused the step that was interrupted stands in for PAUSED.
 */
package com.telteno.mobile.sync.notification;

import android.os.Handler;
import android.os.Looper;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

public class ProgressTracker implements ProgressSource{

	private	SyncState state	= SyncState.IDLE;
    SyncListener			listener;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whatever thread changed
	 * the progress.
	 */
	private final Handler	handler = new Handler(Looper.getMainLooper());
	/**
	 * Step that was running when setPaused was called. getState reports it while paused, and
	 * applyProgress or reset clears it.
	 */
	private SyncState		stateBeforePause;
    
    public final void setListener(SyncListener listener) {
    	this.listener	= listener;
    }
    
	/**
	 * Maps each step's SyncState to its ProgressTracker2; reset swaps in a new empty map.
	 */
	protected Map queues = new HashMap();

	public final void notifyListener() {
		// Each call posts its own CompletionRunnable; posts are not merged.
		handler.post(new CompletionRunnable(this));
	}

	public void reset() {
		Logger.logDebug("ProgressStatus", "resetting progress");
		queues	= new HashMap();
		state	= SyncState.IDLE;
		stateBeforePause = null;
		notifyListener();
	}

	public final void setCompleted() {
		if (state == SyncState.FAILED || state == SyncState.CANCELLED || state == SyncState.PAUSED) {
			return;
		}
		Logger.logDebug("ProgressStatus", "setCompleted");
		state = SyncState.COMPLETED;
		// The listener is told only when no SMS or contacts queue exists, so a run that created
		// either queue does not notify here.
		if (noSmsOrContactsPending()) {
			notifyListener();
		}
	}

	public final void setFailed() {
		// Like setCompleted, this is ignored while paused.
		if (state == SyncState.COMPLETED || state == SyncState.CANCELLED || state == SyncState.PAUSED) {
			return;
		}
		Logger.logDebug("ProgressStatus", "setFailed");
		Iterator it	= queues.values().iterator();
		while (it.hasNext()) {
			Object obj 					= it.next();
			ProgressTracker2 queue		= (ProgressTracker2) obj;
			// All pending items are counted as skipped, so getSkipped reports what was not processed.
			queue.skippedCount	+= queue.initialCount;
			queue.initialCount	= 0;
		}
		state = SyncState.FAILED;
		if (noSmsOrContactsPending()) {
			notifyListener();
		}
	}
	
	/**
	 * True only when queues has no SMS or contacts key. Any such key counts, even one with nothing
	 * pending, and queueFor adds keys on lookup.
	 */
	private boolean noSmsOrContactsPending() {
		for (SyncState s : (Set<SyncState>) queues.keySet()) {
			if ((s == SyncState.BACKING_UP_CONTACTS || s== SyncState.BACKING_UP_SMS) && queues.get(s) != null) {
				return false;
			}
		}
		return true;
		
	}
	
    public final void setCancelled() {
		if (state == SyncState.FAILED || state == SyncState.COMPLETED) {
			return;
		}
		Logger.logDebug("ProgressStatus", "setCancelled");
		state = SyncState.CANCELLED;
		notifyListener();
    }
    
    public final void setPaused() {
		// Pausing again is ignored so that stateBeforePause keeps the step instead of becoming
		// PAUSED.
		if (state == SyncState.FAILED || state == SyncState.COMPLETED || state == SyncState.CANCELLED || state == SyncState.PAUSED) {
			return;
		}
		Logger.logDebug("ProgressStatus", "setPaused");
		stateBeforePause = state;
		state = SyncState.PAUSED;
		notifyListener();
    }
    
    @Override
    public final boolean isPaused() {
    	return state.equals(SyncState.PAUSED);
    }
    
	public final void setTotal(SyncState state, int count) {
		Assert.assertNotNull(state);
		validateState(state);
		ProgressTracker2 result	= queueFor(state);
		result.initialCount = count;
		notifyListener();
	}

	public final void addProgress(SyncState state, int completedDelta, int skippedDelta) {
		applyProgress(state, completedDelta, skippedDelta, "", -1f);
	}
	
	public final void setCurrentFile(SyncState state, String fileName, float speed) {
		applyProgress(state,0, 0,  fileName, speed);
		SyncApplication.acquireLocks();
	}

	private void applyProgress(SyncState state, int completedDelta, int skippedDelta, String msg, float speed) {
		Assert.assertNotNull(state);
		validateState(state);
		// Any progress ends a pause, and the named step becomes current again.
		stateBeforePause = null;
		this.state = state;
		ProgressTracker2 result	= queueFor(state);
		result.completedCount += completedDelta;
		result.skippedCount += skippedDelta;
		result.message = msg;
		// initialCount holds what is still pending, so e.g. 10 pending with 3 completed and 1
		// skipped leaves 6.
		result.initialCount -= completedDelta;
		result.initialCount -= skippedDelta;
		// Transferring steps keep the caller's speed value, and addProgress passes -1. Other steps
		// store their completion fraction in the same field, which getProgress reads back through
		// getSpeed.
		if (this.state.isTransferring()) {
			result.speed	= speed;
		} else {
			result.speed = result.getCompletionFraction();
		}
		notifyListener();
	}

	public final void addName(SyncState state, String name) {
		Assert.assertNotNull(state);
		validateState(state);
		// Switches the current step but, unlike applyProgress, neither clears a pause nor notifies
		// the listener.
		this.state = state;
		ProgressTracker2 result	= queueFor(state);
		result.items.add(name);
	}

	@Override
	public final SyncState getState() {
		return isPaused() ? stateBeforePause : state;
	}

	@Override
	public final int getTotal(SyncState state) {
		validateState(state);
		ProgressTracker2 result	= queueFor(state);
		return result == null ? 0 : result.getTotal();
	}

	@Override
	public final int getCurrentIndex() {
		validateState(null);
		ProgressTracker2 result	= queueFor(null);
		// 1-based position: e.g. 3 completed and 1 skipped out of 10 gives 5, and the min keeps it
		// at 10 once all are done. With no queue for the step it is 1.
		return result == null ? 1 : Math.min(result.completedCount + result.skippedCount + 1, getTotal(null));
	}

	@Override
	public final String getCurrentName() {
		ProgressTracker2 result	= queueFor(null);
		return result == null ? "" : result.message;
	}

	@Override
	public final int getSkipped(SyncState state) {
		ProgressTracker2 result	= queueFor(state);
		return result == null ? 0 : result.skippedCount;
	}

	@Override
	public final String getNames(SyncState state) {
		ProgressTracker2 result	= queueFor(state);
		if (result == null) {
			// Null only for a null state whose current step has no queue.
			return null;
		}
		String res	= "";
		Set set		= result.items;
		boolean first	= true;
		Iterator it		= set.iterator();
		while (it.hasNext()) {
			Object obj	= it.next();
			String str	= (String) obj;
			if (first) {
				first	= false;
				res		+= str;
				continue;
			}
			// Names are joined with a bare comma, e.g. a and b give "a,b", in the Set's iteration
			// order.
			res += "," + str;
		}
		return res;
	}

	@Override
	public final float getProgress() {
		ProgressTracker2 result	= queueFor(null);
		return result == null ? 0f : result.getSpeed();
	}

	/**
	 * A null state looks up the current step and may return null. A named state always returns a
	 * queue, inserting an empty one if it is missing, so even getters such as getTotal or
	 * getSkipped add entries to queues.
	 */
	private ProgressTracker2 queueFor(SyncState state) {
		ProgressTracker2 result;
		if(state == null) {
			result = (ProgressTracker2) queues.get(getState());
		} else {
			result 		= (ProgressTracker2) queues.get(state);
			if (result == null) {
				result	= new ProgressTracker2(this, 0);
				queues.put(state, result);
			}
		}
		return result;
	}
	
	/**
	 * Only working steps may be passed, and null means the current step. Any other value makes
	 * junit's Assert throw.
	 */
	private static void validateState(SyncState state) {
		if (state == null) {
			return;
		}
		Assert.assertTrue("Invalid state: " + state,
				!state.equals(SyncState.CANCELLED) && 
				!state.equals(SyncState.COMPLETED)  && 
				!state.equals(SyncState.FAILED)  && 
				!state.equals(SyncState.IDLE) &&
				!state.equals(SyncState.PAUSED));
	}
	
}
