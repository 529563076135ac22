package com.evranor.requests;

/**
 * The Interface WebServiceClient.
 */
public interface WebServiceClient {
    /**
     * Executes a web service method and returns the status code.
     * @param webserviceMethod
     * An object containing web service information.
     * @return
     * HTTP Status code
     */
    int executeMethod(WebServiceMethod webserviceMethod);
}
