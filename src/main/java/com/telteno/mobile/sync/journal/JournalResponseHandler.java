/*
 * Handles one journal page response for a single journaling context and picks the downloader's
 * next step. A non-empty page goes to a JournalCacheWriter, whose callback requests the following
 * page. An empty page closes the context and moves on through fetchNext. A collaboration the
 * server reports as unknown is cleared and fetched again from zero.
 */
package com.telteno.mobile.sync.journal;

import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.journal.JournalPage;
import com.telteno.mobile.backend.fsio.journal.JournalRequest;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

/**
 * Handles the response of a journal request.
 */
final class JournalResponseHandler implements RequestCallback
{

	final JournalDownloader downloader;
	final JournalingContext context;

	JournalResponseHandler(final JournalDownloader downloader, final JournalingContext context)
	{
		this.downloader = downloader;
		this.context = context;
	}

	@Override
	public void onRequestDone(final BackendRequest baseReq)
	{
		if (baseReq.isSuccessful())
		{
			final JournalPage page = ((JournalRequest)baseReq).getResponse();

			if (Logger.isLoggingEnabled())
			{
				Logger.logDebug("JournalDownloader", "received resp: " + "max: " + page.getJournalMax() + ", last: " + page.getLatestJournalId() + ", total: " + page.getTotal());
			}

			final List entries = page.getEntries();

			// Running total over all pages, reported as progress after each successful write.
			downloader.entryCount += entries.size();

			// maxId only grows, so it becomes the gt of the next page request.
			downloader.maxId = Math.max(downloader.maxId, page.getLatestJournalId());

			if (entries.isEmpty())
			{

				// An empty page means the context is caught up; e.g. lastSyncId 10 and maxId 25
				// store 25 and set hasNewEntries, while maxId 0 keeps 10.
				context.setServerVersion(Math.max(downloader.lastSyncId, downloader.maxId));

				if (downloader.lastSyncId < downloader.maxId)
				{
					downloader.hasNewEntries = true;
				}

				if (context.getType() == ContextType.ME)
				{
					JournalingContext.loadCollaborationContexts();
				}

				// No more entries in this context, continue with the next one
				downloader.fetchNext();
			}
			else
			{
				// The writer stores maxId as the context version only after its write succeeds.
				new JournalCacheWriter(new JournalWriteCallback(this, page), downloader.database, context).startAsyncUpdate(entries, downloader.maxId, context);
			}
		}
		else
		{
			// There was an error with the journal request

			Logger.logDebug("JournalDownloader", "Failure: " + baseReq.getFailure());

			FsioCommand failedCommand = (FsioCommand)baseReq;
			int errorCode = 0;

			if (failedCommand.getError() != null)
			{
				errorCode = failedCommand.getError().getCode();
			}

			if (context.getType() == ContextType.ME)
			{
				downloader.listener.onCountProgress(failedCommand.getStatusCode(), errorCode);
			}

			// Unknown journaling context: reset a collaboration context and continue
			if (failedCommand.getStatusCode() == 400 && errorCode == 144)
			{
				// For the ME context no further request is made after this error.
				if (context.getType() != ContextType.ME)
				{
					if (context.getType() == ContextType.COLLABORATION)
					{
						// Version 0 plus the entryIndex decrement makes fetchNext take this
						// context again; zero skips computeStartId, so gt is 0 and the request is
						// initial.
						context.setServerVersion(0L);
						SyncDatabase.deleteCollaborationFiles(FileUtils.getCollabId(context.getKey()), downloader.database);
						SyncDatabase.deleteParticipants(FileUtils.getCollabId(context.getKey()), downloader.database);

						// Fetch the same context again from the beginning
						downloader.entryIndex--;
					}

					downloader.fetchNext();
				}
			}
			else
			{
				// Other failures move on to the next context without changing its stored version.
				downloader.fetchNext();
			}
		}
	}
}
