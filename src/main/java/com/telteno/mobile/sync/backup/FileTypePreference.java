/*
 * Preference listener on the automatic upload file types key that forwards every change of that
 * value to the subclass's onFileTypesChanged.
 */
package com.telteno.mobile.sync.backup;

import android.content.SharedPreferences;

import com.telteno.mobile.sync.util.PreferenceListener;

public abstract class FileTypePreference extends PreferenceListener {
	public abstract void onFileTypesChanged();

	public FileTypePreference() {
		super("automatic.upload.file_types");
	}

	@Override
	protected final void onPreferenceValueChanged(SharedPreferences sharedPreferences) {
		this.onFileTypesChanged();
	}

}
