package com.dorvovio.wisefans.solarimpulse.util;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

/**
 * An HTTP DELETE that carries a body, which HttpDelete does not allow; the server reads the JSON
 * body of some DELETE calls.
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
	public static final String METHOD_NAME = "DELETE";

	public HttpDeleteWithBody(final String uri) {
		super();
		// URI.create throws IllegalArgumentException for a string that is not a valid URI.
		setURI(URI.create(uri));
	}

	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
