/*
 * Stand-in for the Salesforce Mobile SDK's SalesforceSDKManager (no registry serves the SDK).
 * Sign-in is a plain stand-in: the session comes from settings, the Java system properties
 * salesforce.instanceUrl, salesforce.userId, salesforce.firstName and salesforce.lastName.
 */
package com.salesforce.androidsdk.app;

import android.app.Activity;

import com.salesforce.androidsdk.rest.RestClient;

public class SalesforceSDKManager {

    private static final SalesforceSDKManager INSTANCE = new SalesforceSDKManager();

    private RestClient client;

    public static SalesforceSDKManager getInstance() {
        return INSTANCE;
    }

    /**
     * The signed-in session's client, signing in from the settings when there is none. Null when
     * the settings name no instance URL.
     */
    public synchronized RestClient getRestClient() {
        String instanceUrl = System.getProperty("salesforce.instanceUrl");
        if (client == null && instanceUrl != null) {
            client = new RestClient(new RestClient.ClientInfo(instanceUrl,
                    System.getProperty("salesforce.userId"),
                    System.getProperty("salesforce.firstName"),
                    System.getProperty("salesforce.lastName")));
        }
        return client;
    }

    /** Ends the session; the next getRestClient signs in again. */
    public synchronized void logout(Activity frontActivity) {
        client = null;
    }
}
