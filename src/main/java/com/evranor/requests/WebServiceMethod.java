package com.evranor.requests;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * The Interface WebServiceMethod.
 */
public interface WebServiceMethod {
	
	/**
	 * Gets the request for this method call.
	 * @return
	 * HttpUriRequest object for sending to HttpClient.
	 */
	HttpUriRequest getRequest();
	
	/**
	 * Parses the JSON response.
	 * @param response
	 * JSON string that should be parsed to fill data inside WebServiceItem object
	 */
	boolean parseResponse(String response);	
}
