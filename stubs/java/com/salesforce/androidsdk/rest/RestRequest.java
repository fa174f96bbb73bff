/* Stand-in for the Salesforce Mobile SDK's RestRequest (no registry serves the SDK). */
package com.salesforce.androidsdk.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.RequestBody;

public class RestRequest {

    /**
     * Only GET and POST exist here; the SDK's RestMethod also has PUT, PATCH, DELETE and HEAD.
     */
    public enum RestMethod { GET, POST }

    final RestMethod method;
    final String path;
    final RequestBody requestBody;

    public RestRequest(RestMethod method, String path, RequestBody requestBody) {
        this.method = method;
        this.path = path;
        this.requestBody = requestBody;
    }

    /** GET /services/data/&lt;apiVersion&gt;/query?q=&lt;url-encoded soql&gt; */
    public static RestRequest getRequestForQuery(String apiVersion, String q) throws UnsupportedEncodingException {
        return new RestRequest(RestMethod.GET, "/services/data/" + apiVersion + "/query?q=" + URLEncoder.encode(q, "UTF-8"), null);
    }
}
