/*
 * A Volley string request that sends the given map through getParams, which Volley uses as the
 * form-encoded body parameters of POST and PUT requests.
 */
package com.mitabex.epub;

import com.android.volley.Response;

import java.util.Map;

class HeadersRequest extends com.android.volley.toolbox.StringRequest {

	final Map headers;
	final EpubContentServer provider;

	HeadersRequest(EpubContentServer provider, int method, String url,
			Response.Listener listener, Response.ErrorListener errorListener, Map headers) {
		super(method, url, listener, errorListener);
		this.provider = provider;
		this.headers = headers;
	}

	@Override
	protected Map<String, String> getParams() {
		return headers;
	}
	
}
