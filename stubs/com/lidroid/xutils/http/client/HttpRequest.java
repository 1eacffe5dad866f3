// Replacement of xUtils 2's HttpRequest, written for this project: only its HttpMethod enum,
// the methods that HttpUtils.send is given.
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	public enum HttpMethod {
		/**
		 * xUtils also has PUT, DELETE.
		 */
		GET, POST
	}

	private HttpRequest() {
	}
}
