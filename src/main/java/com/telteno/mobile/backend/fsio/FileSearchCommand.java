/*
 * Lists files whose server modification time is after a given value, sorted newest first and
 * searched recursively. Each request asks for up to 100 items and only their keys and server
 * modified dates. A successful body becomes a SearchResponse. The optional anchor is sent as the
 * "anchor" parameter.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.journal.JournalingContext;

import java.util.List;

import junit.framework.Assert;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class FileSearchCommand extends FsioV2Request
{
    private final String anchor;
    private final String modifiedAfter;
    private final String limit;
    private SearchResponse response;

    public FileSearchCommand(JournalingContext journal, String modifiedAfter, String anchor)
    {
        super(false, HttpMethod.GET, ServiceType.CONTENT, "content", journal.getKey(), "files/");

        this.modifiedAfter = modifiedAfter;
        this.anchor = anchor;
        this.limit = String.valueOf(100);

        // The check runs after assignment, so a null modifiedAfter throws an assertion error from
        // the constructor and no command is built.
        Assert.assertNotNull(modifiedAfter);
    }

    @Override
    protected final List<NameValuePair> buildParams(Credentials creds)
    {
        final List<NameValuePair> resultParams = super.buildParams(creds);
        resultParams.add(new BasicNameValuePair("limit", limit));
        resultParams.add(new BasicNameValuePair("server_modified_after", modifiedAfter));
        // With no anchor, the parameter is left out entirely rather than sent empty.
        if (anchor != null) {
            resultParams.add(new BasicNameValuePair("anchor", anchor));
        }
        resultParams.add(new BasicNameValuePair("fields", "count,next_anchor,last_page,items.key,items.server_modified_date"));
        resultParams.add(new BasicNameValuePair("sort", "server_modified_date:dsc"));
        resultParams.add(new BasicNameValuePair("recursive", "true"));

        return resultParams;
    }

    public final SearchResponse getResponse()
    {
        // Null until parseSuccessBody has run for a successful response.
        return response;
    }

    @Override
    protected final void parseSuccessBody(JSONObject json) throws JSONException
    {
        response = new SearchResponse(json);
    }
}
