/*
 * Stand-in for the Salesforce Mobile SDK's RestClient (no registry serves the SDK). It sends each
 * request with OkHttp to the session's instance URL and answers from OkHttp's thread.
 */
package com.salesforce.androidsdk.rest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RestClient {

    public interface AsyncRequestCallback {
        void onSuccess(RestRequest request, RestResponse response);

        void onError(Exception exception);
    }

    /** The signed-in session. */
    public static class ClientInfo {
        public final String instanceUrl;
        public final String userId;
        public final String firstName;
        public final String lastName;

        public ClientInfo(String instanceUrl, String userId, String firstName, String lastName) {
            this.instanceUrl = instanceUrl;
            this.userId = userId;
            this.firstName = firstName;
            this.lastName = lastName;
        }
    }

    private static final OkHttpClient HTTP = new OkHttpClient();

    private final ClientInfo clientInfo;

    public RestClient(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void sendAsync(final RestRequest request, final AsyncRequestCallback callback) {
        // No Authorization header is sent; the SDK's own client adds the session's access token as
        // a bearer header to each request.
        Request httpRequest = new Request.Builder()
                .url(clientInfo.instanceUrl + request.path)
                .method(request.method.name(), request.requestBody)
                .build();
        HTTP.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callback.onSuccess(request, new RestResponse(response));
            }
        });
    }
}
