/*
 * Decodes and builds error broadcast intents with the action
 * com.telteno.mobile.sync.ERROR_BROADCAST. Producers call broadcast, which picks a builder by
 * exception type (backend, OneID, application or plain IOException). Each builder fills the class,
 * code and notify extras, and some also set a message; broadcast then sends the intent through the
 * application context. Receivers rebuild a SyncError from that intent with the constructor, which
 * requires the action and the class and code extras. errorCodeFor maps an exception to a
 * SyncErrorCode and is shared by every builder.
 */
package com.telteno.mobile.errors;

import android.content.Intent;

import com.telteno.mobile.backend.fsio.FsioException;
import com.telteno.mobile.backend.oneid.OneidException;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncException;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;

import junit.framework.Assert;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Class used to hold information about an error received from the back-end.
 */
public class SyncError {

    /**
     * Every extra key starts with the package name plus a dot, so the class key becomes
     * com.telteno.mobile.errors.ERROR_CLASS.
     */
    protected static final String PACKAGE_PREFIX = SyncError.class.getPackage().getName () + ".";

    
    /**
     * Name of one of com.telteno.mobile.errors.SyncErrorCode
     */
    public static final String ERROR_VALUE_EXTRA = PACKAGE_PREFIX + "ERROR_VALUE";

    /**
     * Name of one of com.telteno.mobile.errors.SyncErrorClass
     */
    public static final String ERROR_CLASS_EXTRA = PACKAGE_PREFIX + "ERROR_CLASS";

    /**
     * Whether the user should be notified of the error.
     */
    public static final String ERROR_SHOULD_NOTIFY_USER_EXTRA = PACKAGE_PREFIX + "ERROR_SHOULD_NOTIFY_USER";

    
    /**
     * Detail message of the error.
     */
    protected static final String ERROR_MESSAGE_EXTRA = PACKAGE_PREFIX + "ERROR_MESSAGE";

    
    /**
     * @see ERROR_CLASS_EXTRA
     */
    private final SyncErrorClass errorClass;
    
    private final SyncErrorCode errorCode;

    protected final boolean shouldNotifyUser;

    protected final String message;
    
    
    /**
     *  Constructor: Reads an error from an error broadcast Intent. 
     */
    public SyncError(Intent errorIntent) {
        String errorsAssetValue;

        // The intent and its action must be non-null, and the action must equal the error
        // broadcast action exactly.
        Assert.assertTrue("Error intent not an ERROR_BROADCAST",
                errorIntent.getAction().equals("com.telteno.mobile.sync.ERROR_BROADCAST"));
        errorsAssetValue = errorIntent.getStringExtra(ERROR_CLASS_EXTRA);
        if (errorsAssetValue == null) {
            Logger.logError("SyncError", "Could not find extra: " + ERROR_CLASS_EXTRA);
        }
        Assert.assertNotNull("Error intent ERROR_CLASS null", errorsAssetValue);
        // valueOf needs the exact constant name that the builders write with name(); an unknown
        // name throws IllegalArgumentException.
        this.errorClass = SyncErrorClass.valueOf(errorsAssetValue);
        Assert.assertNotNull(this.errorClass);

        errorsAssetValue = errorIntent.getStringExtra(ERROR_VALUE_EXTRA);
        if (errorsAssetValue == null) {
            Logger.logError("SyncError", "Could not find extra: " + ERROR_VALUE_EXTRA);
        }
        Assert.assertNotNull("Error intent ERROR_CODE null, ERROR_CLASS was: " + this.errorClass.name(),
                errorsAssetValue);
        this.errorCode = SyncErrorCode.valueOf(errorsAssetValue);
        // A missing notify extra reads as false, while each static builder in this package writes
        // true.
        this.shouldNotifyUser = errorIntent.getBooleanExtra(ERROR_SHOULD_NOTIFY_USER_EXTRA, false);
        // The message is optional: buildErrorIntent never sets it, so plain IOException errors
        // carry a null message.
        this.message = errorIntent.getStringExtra(ERROR_MESSAGE_EXTRA);
    }

    public final SyncErrorClass getErrorClass() {
        return errorClass;
    }

    public final SyncErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Converts this error to a string.
     */
    public final String describe() {
        String result = errorClass.toString() + " " + errorCode.toString();
        // For example, class X, code Y and message m give "X Y:m"; with no message the colon is
        // dropped, giving "X Y".
        return message != null ? result + ":" + message : result;
    }

    /**
     * Writes fields to an Intent
     */
    public final void writeToIntent (Intent target) {
        // Writes only the action, class, code and notify flag, so a SyncError read back from
        // target has a null message unless target already held one.
        target.setAction("com.telteno.mobile.sync.ERROR_BROADCAST"); // Also expected by receivers
        target.putExtra(ERROR_CLASS_EXTRA, errorClass.name());
        target.putExtra(ERROR_VALUE_EXTRA, errorCode.name());
        target.putExtra(ERROR_SHOULD_NOTIFY_USER_EXTRA, shouldNotifyUser);
    }
  
    /**
     * Create a human-understandable error code (value) for an IOException.
     * @param e
     * @return a human-understandable error code for an IOException.
     */
    public static SyncErrorCode errorCodeFor(IOException e) {
        SyncErrorCode errorCode = null;
        // The first matching type wins, and a null exception matches no branch and yields
        // ERROR_DEFAULT.
        if (e instanceof NoRouteToHostException) {
            errorCode = SyncErrorCode.ERROR_SERVER_NOT_FOUND;
        } else if (e instanceof SocketTimeoutException ||
                   (e instanceof ConnectTimeoutException)) {
            errorCode = SyncErrorCode.ERROR_REQUEST_TIMEOUT;
        } else if (e instanceof FsioException) {
            // Backend, OneID and application exceptions hand the mapping to their own static
            // converters.
            errorCode = FsioException.mapToErrorCode((FsioException)e);
        } else if (e instanceof OneidException) {
            errorCode = OneidException.toLibraryError((OneidException)e);
        } else if (e instanceof SyncException) {
            errorCode = SyncException.toErrorCode((SyncException) e);
        } else {
            errorCode = SyncErrorCode.ERROR_DEFAULT;
        	if (e instanceof IOException) {
        		Logger.logVerbose("SyncError", "getErrorException: plain IOException");
        	}
        }
        return errorCode;
    }

    /**
     * Build an intent for a basic IOException.
     * @param e
     * @return an intent that can be broadcast from the current content extending the Context class.
     */
    protected static Intent buildErrorIntent(SyncErrorClass errorClass, IOException e) {
        // Basic intent with the class, code and notify flag only; the subclass builders write the
        // same three extras and add a message.
        Intent errorIntent = new Intent("com.telteno.mobile.sync.ERROR_BROADCAST");
        errorIntent.putExtra(ERROR_CLASS_EXTRA, errorClass.name());
        errorIntent.putExtra(SyncError.ERROR_VALUE_EXTRA, errorCodeFor(e).name());
        errorIntent.putExtra(SyncError.ERROR_SHOULD_NOTIFY_USER_EXTRA, true);
        return errorIntent;
    }

    
    /**
     * Broadcasts an error message, taking care to extract more detail from FsioErrors.
     *
     * @param errorClass
     * @param e
     */
    public static void broadcast(final SyncErrorClass errorClass, final IOException e) {

        Logger.logVerbose("SyncError", "Error broadcast\n" + 
                         "ErrorClass:\n" + errorClass.name() +  "\n" +
                         "Call stack:\n" + Logger.stackTraceOf(e));
        Intent errorIntent;
        // The first matching exception type picks the builder, and each subclass builder falls
        // back to buildErrorIntent when its exception carries no detailed error object.
        if (e instanceof FsioException) {
            errorIntent = BackendSyncError.buildBackendErrorIntent(errorClass, (FsioException)e);
        } else if (e instanceof com.telteno.mobile.backend.oneid.OneidException) {
            errorIntent = OneIdSyncError.buildOneIdErrorIntent(errorClass, (com.telteno.mobile.backend.oneid.OneidException)e);
        } else if (e instanceof SyncException) {
            errorIntent = ApplicationSyncError.buildApplicationErrorIntent(errorClass, (SyncException)e);
        } else {
            errorIntent = SyncError.buildErrorIntent(errorClass, e);
        }

        // The intent is sent from the application context, so callers need no Context of their
        // own.
        SyncApplication.getAppContext().sendBroadcast(errorIntent);
    }


}
