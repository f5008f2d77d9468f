/*
 * Drains queued events from a BatchHandler and posts them as JSON arrays to one URL, at most 100
 * events per request. call() picks the reported result: ERROR when the handler can't send,
 * NO_EVENTS for an empty drain, and otherwise SUCCESS or ERROR depending on sendBatches. A chunk
 * is passed to markSent only after postPayload accepts it, so a retryable failure stops the loop
 * and leaves the remaining events unmarked. postPayload decides between retrying and dropping
 * based on the HTTP status or the exception type.
 */
package com.telteno.upstream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;

import com.telteno.ups.Logger;

final class PostBatchCallable
		implements
			Callable
	{
	    private final BatchHandler handler;
	    private final URL endpoint;


	    public PostBatchCallable(BatchHandler handler, URL endpoint)
	    {
	        this.handler = handler;
	        this.endpoint = endpoint;
	    }


	    @Override
	    public final Object call()
	    {
	        // When the handler can't send, nothing is drained and ERROR is reported directly.
	        if (!handler.canSend())
	        {
	            handler.reportResult(BatchResult.ERROR);
	        }
	        else
	        {
	            // The drained list must not be null, since isEmpty is called on it right away.
	            LinkedList events = handler.drainEvents();
	            if (events.isEmpty())
	            {
	                handler.reportResult(BatchResult.NO_EVENTS);
	            }
	            else
	            {
	                boolean success = sendBatches(events);
	                handler.reportResult(success ? BatchResult.SUCCESS : BatchResult.ERROR);
	            }
	        }
	        return null;
	    }


	    /**
	     * Example with 250 events: chunks of 100 and 100 are posted inside the loop and the last
	     * 50 after it; if the second post fails, only the first 100 are marked sent and false is
	     * returned. Being synchronized, concurrent calls on one instance run one at a time.
	     */
	    private synchronized boolean sendBatches(LinkedList events)
	    {
	        JSONArray jsonArray = new JSONArray();
	        LinkedList curEvents = new LinkedList();
	        long now = System.currentTimeMillis();
	        int eventsBatchSize = 100;
	        boolean abort = false;

	        // The list is raw, so an element that isn't an UpstreamEvent fails with
	        // ClassCastException here.
	        Iterator<UpstreamEvent> i = events.iterator();
	        while (i.hasNext())
	        {
	            UpstreamEvent event = i.next();
	            // Whatever setSendTimestamp returns is what goes into the array; now is refreshed
	            // after each posted chunk, so each chunk shares one timestamp.
	            jsonArray.put(event.setSendTimestamp(now));
	            curEvents.add(event);
	            if (jsonArray.length() >= eventsBatchSize)
	            {
	                abort = !postPayload(jsonArray.toString(), jsonArray.length());
	                if (abort)
	                {
	                    break;
	                }
	                // The same list is cleared right after markSent returns and reused for the
	                // next chunk.
	                handler.markSent(curEvents);
	                jsonArray = new JSONArray();
	                curEvents.clear();
	                now = System.currentTimeMillis();
	            }
	        }

	        // Posts the leftover partial chunk, for example the last 50 of 250; an empty remainder
	        // after an exact multiple of 100 sends nothing more.
	        if (!abort && (jsonArray.length() > 0))
	        {
	            abort = !postPayload(jsonArray.toString(), jsonArray.length());
	            if (!abort)
	            {
	                handler.markSent(curEvents);
	            }
	        }

	        return !abort;
	    }


	    // Returns true when the events were sent or are to be dropped, false when they should be retried later.
	    private boolean postPayload(String payload, int numEvents)
	    {
	        boolean result = false;
	        // A single event is logged with its full payload, while larger chunks are logged by
	        // count only.
	        if (numEvents <= 1)
	        {
	            Logger.info("Upstream.PostBatchCallable", "Sending: " + payload);
	        }
	        else
	        {
	            Logger.info("Upstream.PostBatchCallable",
	                        String.format(Locale.US, "Sending %d events", numEvents));
	        }
	        // A null connection leaves result false, so the chunk counts as retryable.
	        HttpURLConnection connection = createConnection(payload);
	        if (connection != null)
	        {
	            String responseBody = "";
	            try
	            {
	                // Written in the platform default charset, the same one used to compute
	                // Content-Length.
	                OutputStreamWriter out = new OutputStreamWriter(
	                        connection.getOutputStream());
	                out.write(payload);
	                out.flush();
	                out.close();

	                int responseCode = connection.getResponseCode();
	                // Redirects aren't followed, so 3xx codes land here as failures too. Example:
	                // 503 sets retry, result becomes false and sendBatches stops; 404 sets result
	                // true, so the chunk is marked sent and dropped.
	                if (responseCode >= 300)
	                {
	                    boolean retry = (responseCode == 408)
	                            || (responseCode == 500)
	                            || (responseCode == 503)
	                            || (responseCode == 504);

	                    StringBuilder responseLine = new StringBuilder();
	                    // For codes of 400 and up the body comes from the error stream, which can
	                    // be null, hence the check below.
	                    InputStream responseStream = (responseCode >= 400)
	                            ? connection.getErrorStream()
	                            : connection.getInputStream();
	                    if (responseStream != null)
	                    {
	                        BufferedReader in = new BufferedReader(new InputStreamReader(
	                                responseStream, "UTF-8"));
	                        String line;
	                        while((line = in.readLine()) != null){
	                        	responseLine.append(line);
	                        }

	                        in.close();
	                    }
	                    responseBody = responseLine.toString();

	                    Logger.error("Upstream.PostBatchCallable",
	                                 "Upstream error: ("
	                                 + responseCode
	                                 + ")"
	                                 + responseBody
	                                 + (retry ? " [retrying later]" : " [dropping events]"));
	                    result = !retry;
	                }
	                else
	                {
	                    result = true;

	                    Logger.info("Upstream.PostBatchCallable",
	                                String.format(Locale.US, "Successfully sent %d events",
	                                              numEvents));
	                }
	            }
	            catch (ProtocolException ex)
	            {
	                Logger.error("Upstream.PostBatchCallable",
	                             "Upstream error: " + ex.toString() + " [dropping events]");
	                result = true;
	            }
	            catch (IOException ex)
	            {
	                Logger.error("Upstream.PostBatchCallable",
	                             "Upstream error: " + ex.toString() + " [retrying later]");
	            }
	            finally
	            {
	                // Runs on every path, including the error paths, so each request releases its
	                // connection.
	                connection.disconnect();
	            }
	        }

	        return result;
	    }


	    /**
	     * Opens a POST configured for JSON with 10-second connect and read timeouts; if
	     * openConnection throws, the error is logged and null is returned.
	     */
	    private HttpURLConnection createConnection(String payload)
	    {
	        HttpURLConnection connection = null;
	        try
	        {
	            connection =(HttpURLConnection)(endpoint.openConnection());
	            connection.setDoOutput(true);
	            connection.setDoInput(true);
	            // Redirects are turned off, so a 3xx reply reaches postPayload as a status code
	            // rather than being followed.
	            connection.setInstanceFollowRedirects(false);
	            connection.setUseCaches(false);
	            connection.setRequestMethod("POST");
	            connection.setRequestProperty("Accept", "application/json");
	            connection.setRequestProperty("Content-Type", "application/json");
	            connection.setRequestProperty("charset", "utf-8");
	            // The byte count uses the platform default charset, matching the writer in
	            // postPayload, so the declared length fits the body.
	            connection.setRequestProperty("Content-Length", Integer.toString(payload.getBytes().length));
	            connection.setConnectTimeout(10000);
	            connection.setReadTimeout(10000);
	        }
	        catch (IOException ex)
	        {
	            Logger.error("Upstream.PostBatchCallable", "Upstream connection error: " + ex.toString());
	        }
	        return connection;
	    }

	}
