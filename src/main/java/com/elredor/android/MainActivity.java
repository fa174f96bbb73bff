/*
 * Reads the signed-in REST client from the SDK manager into a public static field that the other
 * screens read, then opens the dashboard and finishes so Back does not return here. With no client
 * it shows an error toast and stays open.
 */
package com.elredor.android;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.RestClient;

/**
 * Launcher. Signs in through the SDK, keeps the client for every screen and opens the dashboard.
 */
public class MainActivity extends AppCompatActivity {

    public static RestClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = SalesforceSDKManager.getInstance().getRestClient();
        if (client == null) {
            Toast.makeText(this, getString(R.string.sf__generic_error, "not signed in"), Toast.LENGTH_LONG).show();
            return;
        }
        startActivity(new Intent(this, DashBoardActivity.class));
        finish();
    }
}
