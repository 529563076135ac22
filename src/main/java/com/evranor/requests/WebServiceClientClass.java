/*
 * Runs one WebServiceMethod request on a new Apache HttpClient and returns its HTTP status code.
 * The request comes from getRequest(). Only a 200 response has its body read into a string and
 * passed to parseResponse, so the method object itself carries the parsed data back to the caller.
 * A missing request or any exception from execute yields -1. The client's connection manager is
 * shut down before returning.
 */
package com.evranor.requests;

import com.evranor.log.AppLog;
import com.evranor.utils.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Implements the WebServiceClient Interface.
 */
public class WebServiceClientClass implements WebServiceClient {

    /**
     * Both timeouts are in milliseconds: 100000 ms (100 s) to connect and 110000 ms (110 s) to
     * wait for data on the socket.
     */
    public static final int TIMEOUT_CONNECTION = 100000;
    public static final int TIMEOUT_SOCKET = 110000;

    public String userName = "";
    public String passWord = "";

    @Override
    public int executeMethod(WebServiceMethod webserviceMethod)
    {
        // A new client is built for every call, so nothing is reused between calls.
        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
        HttpClient httpClient = new DefaultHttpClient(httpParameters);

        HttpResponse response = null;

        HttpUriRequest httpRequest = webserviceMethod.getRequest();
        // A null request skips the network call, leaving the status at -1 and nothing parsed.
        if (httpRequest != null)
        {
            try
            {
                response = httpClient.execute(httpRequest);
            }
            catch (ClientProtocolException exc)
            {
                exc.printStackTrace();
            }
            catch (IOException exc)
            {
                exc.printStackTrace();
            }
            catch (Exception exc)
            {
                exc.printStackTrace();
            }
        }

        // -1 means no response: the request was null, or execute threw and the exception was only
        // printed.
        int httpStatusCode = -1;
        if (response != null)
        {
            httpStatusCode = response.getStatusLine().getStatusCode();
            AppLog.logString("StatusCode " + httpStatusCode);
            AppLog.logString("Status Phase " + response.getStatusLine().getReasonPhrase());
        }

        // A null response can't reach this block, because -1 never equals 200. Other codes, such
        // as 404, are returned without reading the body.
        if (HttpURLConnection.HTTP_OK == httpStatusCode)
        {
            /* Checking response */
            HttpEntity entity = response.getEntity();
            String httpEntityToString = NetworkUtil.getHttpEntityToString(entity);
            AppLog.logString("response" + httpEntityToString);
            webserviceMethod.parseResponse(httpEntityToString);
        }
        // Runs after any parsing, releasing the connections owned by this call's client.
        httpClient.getConnectionManager().shutdown();
        return httpStatusCode;
    }

}
