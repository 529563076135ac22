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
	 * Parses the XML response.
	 * @param response
	 * XML string that should be parsed to fill the data of this method object
	 */
	boolean parseResponse(String response);	
}
