package com.telteno.mobile.sync.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Lets the user pick a file on the device through the system document picker and returns its
 * content URI, with the file path under pathExtra.
 */
public class DeviceContentPicker extends Activity {
    public static final String pathExtra = DeviceContentPicker.class.getName() + ".PATH";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker started before is still open.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // The request code is never checked in onActivityResult, as this is the only request
            // started.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled picker, a missing intent and an intent without a URI all end as
        // RESULT_CANCELED.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            Intent result = new Intent();
            result.setData(uri);
            result.putExtra(pathExtra, FilePathResolver.getPath(this, uri));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        // Finishes in every case, so this activity never stays open after the picker returns.
        finish();
    }
}
