/*
 * Builds a batch of journal reads with one GET operation per journaling context. Each operation
 * asks the content service for that context's journal with limit=1 and initial sync set. All
 * operations share one header map, carry their context as user data, and are appended to the
 * inherited pending queue in list order.
 */
package com.telteno.mobile.backend.fsio.journal;

import android.net.Uri;
import android.text.TextUtils;

import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.journal.JournalingContext;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONException;

public class JournalBatchBuilder extends BatchQueue {

    private static final String TAG =
            JournalBatchBuilder.class.getSimpleName();

    public JournalBatchBuilder(final List contexts) {

        HashMap<String, String> requestHeaders =
                new HashMap<String, String>();

        // This one map instance is passed to every operation below, so a later change to it
        // affects all of them.
        requestHeaders.put("content-length", Integer.toString(0));

        for(Object contextObject : contexts) {

            // Every element of contexts must be a JournalingContext; any other element throws
            // ClassCastException here.
            JournalingContext context = ((JournalingContext)contextObject);

            try {

                // Format article
                String article = "/v2/content/";

                String contentKey = context.getKey();

                // Uri.encode escapes reserved characters, so a key such as a/b becomes a%2Fb and
                // cannot add extra path segments.
                article += Uri.encode(contentKey)
                        + "/journal";

                // Format query string
                String queryString = "?limit=1";

                String relatedObjects = "";
                String types = "";

                // With no supported types, both parameters stay empty and are still sent as
                // related_objects=&types=. With types file and folder, both read file,folder.
                if(context.getSupportedItemTypes().size() > 0) {

                    types =
                            TextUtils.join(
                                    ",",
                                    context.getSupportedItemTypes());

                    relatedObjects = types;

                }

                queryString += "&related_objects=" + relatedObjects;

                queryString += "&types=" + types;

                queryString += "&initial_sync=True";

                article += queryString;

                BatchOperation operation =
                    new BatchOperation(
                            null,
                            requestHeaders,
                            "GET",
                            null,
                            article);

                operation.setUserData((JournalingContext)context);

                pending.add(operation);

            } catch (JSONException jsonEx) {

                // Assert.fail throws AssertionFailedError, which is not caught here, so
                // construction stops and the remaining contexts are never queued.
                Logger.logError(TAG, "Creating batch request failed.");

                Assert.fail("Creating batch request failed.");

            }

        }

    }

}
