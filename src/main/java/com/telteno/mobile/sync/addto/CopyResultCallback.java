/*
 * Reports the outcome of a CopyFilesBatch sent by AddToManager.copyFiles. If the batch request
 * itself fails, an error dialog shows the server's error or a generic bad-response text. If it
 * succeeds, each operation's response is checked, and a failed operation yields an error code that
 * is mapped to a collaboration error dialog.
 */
package com.telteno.mobile.sync.addto;

import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.collaboration.CopyFilesBatch;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

final class CopyResultCallback implements RequestCallback {
    private static final String TAG = "AddToManager";

    /**
     * This is the application context given by copyFiles, used to read strings and start dialogs.
     */
    final Context context;

    CopyResultCallback(final Context context) {
        this.context = context;
    }

    @Override
    public void onRequestDone(final BackendRequest request) {
        // The cast runs before the success check, so the request must be a BatchCommand on both
        // paths.
        final BatchCommand completedCommand = (BatchCommand)request;
        boolean success = request.isSuccessful();
        Integer errorCode = null;

        if (!success) {
            Logger.logDebug(TAG, "Failed to copy: " + request.getFailure().getMessage());
            final CopyFilesBatch fileCopyBatchCommand = (CopyFilesBatch)request;
            final ErrorResponse error = fileCopyBatchCommand.getError();
            String errorMsg = context.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
            if (error != null) {
                errorMsg = ErrorMessages.getErrorMessage(context, error.getCode(), ErrorSource.COLLABORATIONS);
            }
            final Intent show = DialogActivity.createErrorIntent(context, errorMsg);
            context.startActivity(show);
        } else {
            // Each failing operation overwrites errorCode, so only the last failure counts. For
            // example, failures 125 then 7 end with 101, while 7 then 125 end with 125.
            for (int i = 0; i < completedCommand.getOperationCount(); i++) {
                final BatchOperation op = completedCommand.getOperation(i);
                // junit's Assert throws AssertionFailedError if an operation or its response is
                // missing, which ends the scan.
                Assert.assertNotNull(op);

                final BatchOperationResponse resp = op.getResponse();
                Assert.assertNotNull(resp);
                if (!resp.isSuccess()) {
                    // Codes 110 and 125 pass through unchanged, and any other failure code becomes
                    // 101.
                    if (resp.getCode() != 110 && resp.getCode() != 125) {
                        errorCode = 101;
                    } else {
                        errorCode = resp.getCode();
                    }
                }
            }
        }

        // errorCode stays null when every operation succeeded or when the whole batch failed and
        // was reported above, so each callback shows at most one dialog.
        if (errorCode != null) {
            final String errorMsg = ErrorMessages.getErrorMessage(context, errorCode, ErrorSource.COLLABORATIONS);
            final Intent show = DialogActivity.createErrorIntent(context, errorMsg);
            context.startActivity(show);
        }
    }

}
