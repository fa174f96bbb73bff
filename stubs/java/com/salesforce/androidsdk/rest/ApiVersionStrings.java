/* Stand-in for the Salesforce Mobile SDK's ApiVersionStrings (no registry serves the SDK). */
package com.salesforce.androidsdk.rest;

import android.content.Context;

public class ApiVersionStrings {

    public static String getVersionNumber(Context context) {
        return "v39.0";
    }
}
