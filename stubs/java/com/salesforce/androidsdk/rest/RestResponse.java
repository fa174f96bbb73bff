/* Stand-in for the Salesforce Mobile SDK's RestResponse (no registry serves the SDK). */
package com.salesforce.androidsdk.rest;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestResponse {

    private final Response response;
    private String body;

    RestResponse(Response response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.code();
    }

    /** Reads the whole body now, so that later reads need no network. */
    public void consumeQuietly() {
        try {
            asString();
        } catch (IOException e) {
            body = "";
        }
    }

    public JSONObject asJSONObject() throws JSONException, IOException {
        return new JSONObject(asString());
    }

    public JSONArray asJSONArray() throws JSONException, IOException {
        return new JSONArray(asString());
    }

    private synchronized String asString() throws IOException {
        if (body == null) {
            try (ResponseBody responseBody = response.body()) {
                body = responseBody.string();
            }
        }
        return body;
    }
}
