package com.telteno.mobile.sync.backup;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for observers that watch one content type. Subclasses register themselves and flip the
 * registered flag; unregister always turns the backup flag off.
 */
public abstract class SyncContentObserver extends ContentObserver {
	
	protected final Context context;
	protected final ContentType dataType;
	protected boolean registered = false;
	
	/**
	 * Maps each observed content type to the provider URI to watch. Types not listed here have no
	 * URI.
	 */
	protected static Map<ContentType, Uri> contentUris = new HashMap<ContentType, Uri>();
	static {
		contentUris.put(ContentType.MEDIA_IMAGE, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		contentUris.put(ContentType.MEDIA_VIDEO, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		contentUris.put(ContentType.CONTACTS, ContactsContract.Contacts.CONTENT_VCARD_URI);
	}
	
	private SyncContentObserver(ContentType dataType, Context context, Handler handler) {
	   super(handler);
	   this.context = context;
	   this.dataType = dataType;
   }


	/**
	 * Creates an observer for the given content type, delivering changes on a new handler.
	 */
	public SyncContentObserver(ContentType dataType, Context context) {
		// The no-argument Handler binds to the calling thread's Looper, so this constructor must
		// run on a thread that has one, such as the main thread.
		this(dataType, context, new Handler());
	}
	
	@Override
	public void onChange(boolean selfChange) {
   }

	@Override
	public void onChange(boolean selfChange, Uri uri) {
   }
	
	/**
	 * Override this method to react to a content URI change.
	 */
	public void onContentChanged() {
	}
	
	/**
	 * Unregister this observer and turn off backup.
	 */
	public final void unregister() {
		context.getContentResolver().unregisterContentObserver(this);
		registered = false;
		// Clears the persisted registered flag, so a later start registers the observer again.
		ClientPreferences.setContentObserverRegistered(dataType.getValue(), false);
	}
	
	public final boolean getRegistered() {
		return registered;
	}
	
	/**
	 * Starts a backup through the application's shared controller. This assumes the app context is
	 * a SyncApplication.
	 */
	protected static void triggerBackup() {
		SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
		BackupController controller = app.getBackupController();
		controller.startBackup(SyncApplication.getAppContext());
	}
	
	protected final boolean isEnabled() {
		return ClientPreferences.isAutoUploadEnabledForFileType(dataType);
	}

}
