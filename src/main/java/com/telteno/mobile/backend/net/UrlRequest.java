package com.telteno.mobile.backend.net;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * Base class for URL-based HTTP request.
 * 
 */
public abstract class UrlRequest extends BackendRequest {

	protected final HttpMethod method;
	protected ByteArrayInputStream responseStream;
	protected ByteArrayOutputStream requestBody;

	protected UrlRequest() {
		this(HttpMethod.GET);
	}

	protected UrlRequest(HttpMethod aMethod) {
		this(aMethod, true);
	}

	protected UrlRequest(HttpMethod aMethod, boolean aSynchronous) {
		super(aSynchronous);
		method = aMethod;
		requestBody = new ByteArrayOutputStream(100);
	}

	@Override
	@SneakyThrows
	protected HttpURLConnection openConnection2(Credentials aCredentials) {
		Assert.assertNotNull(aCredentials);

		String baseUrl = this.getBaseUrl(aCredentials);
		List paramList = this.buildParams(aCredentials);
		// Query parameters already in the base URL are split off here and re-added through the
		// list, so that Uri.Builder encodes all parameters the same way. Only "key=value" pairs
		// with exactly one '=' are kept; "flag" and "a=b=c" are dropped.
		int questionMarkIndex = baseUrl.indexOf('?');

		// move parameters given in the base URL into the parameter list
		if (questionMarkIndex >= 0) {
			String[] tokens = baseUrl.substring(questionMarkIndex + 1).split("&");

			for (String pair : tokens) {
				String[] keyValue = pair.split("=");
				if (keyValue.length == 2) {
					// This scan finds a matching name but does not change the outcome: the base
					// URL pair is appended anyway, so a name may appear twice.
					Iterator<NameValuePair> itr = paramList.iterator();
					while (itr.hasNext()) {
						NameValuePair param = itr.next();
						if (param.getName().equals(keyValue[0])) {
							break;
						}
					}
					// The list from buildParams must accept add(); a fixed-size or unmodifiable
					// list throws here.
					paramList.add(new BasicNameValuePair(keyValue[0], 
													     keyValue[1]));
				}
			}

			baseUrl = baseUrl.substring(0, questionMarkIndex);
		}

		// The base URL goes in as an already encoded path, so scheme and host stay as given and
		// are not escaped again.
		Uri.Builder requestUri = new Uri.Builder().encodedPath(baseUrl);

		for (NameValuePair param : (List<NameValuePair>) paramList) {
			requestUri.appendQueryParameter(param.getName(), param.getValue());
		}

		String url = requestUri.build().toString();

		HttpURLConnection connection =
			(HttpURLConnection) new URL(url).openConnection();

		// POST and PUT enable output so that requestBody can be sent.
		switch (method) {
		case GET:
			connection.setDoInput(true);
			connection.setDoOutput(false);
			break;
		case DELETE:
			connection.setDoInput(true);
			connection.setDoOutput(false);
			break;
		case POST:
			connection.setDoInput(true);
			connection.setDoOutput(true);
			break;
		case PUT:
			connection.setDoInput(true);
			connection.setDoOutput(true);
			break;
		default:
			Assert.fail("unsupported method");
			break;
		}

		// The enum constant names match the HTTP method tokens, so name() can be passed directly.
		connection.setRequestMethod(method.name());

		setEncodingHeader(aCredentials, connection);
		return connection;
	}

	/**
	 * This defaults to the first credentials parameter; "null" results when that parameter was
	 * never set.
	 */
	protected String getBaseUrl(Credentials aCredentials) {
		return aCredentials.getPrimaryParam();
	}

	/**
	 * Subclasses must build list of HTTP parameters to be placed in the
	 * request URL.
	 * 
	 * @param aCredentials the credentials of the currently logged in user
	 * @return          non-null parameter list
	 */
	protected abstract List buildParams(Credentials aCredentials);

	protected void setEncodingHeader(Credentials aCredentials, HttpURLConnection aConnection) {
		// Accept-Encoding is always set. "identity" asks the server not to compress the response.
		if (acceptsGzip()) {
			aConnection.setRequestProperty("Accept-Encoding", "gzip");
		}
		else {
			aConnection.setRequestProperty("Accept-Encoding", "identity");
		}
	}

	/**
	 * Produces an information whether this request accepts response data 
	 * compressed using gzip
	 *
	 * @return  true if response for this request may be compressed with gzip
	 */
	protected boolean acceptsGzip() {
		return false;
	}

	/**
	 * This is null until a subclass assigns it; a null value means the response is not put into a
	 * stream.
	 */
	@Override
	protected InputStream getResponseStream() {
		return responseStream;
	}

	@Override
	protected OutputStream getRequestBody() {
		return requestBody;
	}

}
