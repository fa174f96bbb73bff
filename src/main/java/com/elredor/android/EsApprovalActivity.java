/*
 * Detail screen for one leave-approval step, opened by ESActivity with the row's values as extras.
 * In Pending mode, Approve and Reject each ask for confirmation, then show a progress dialog and
 * POST the chosen verb with the step ID to the Leaves Apex REST endpoint. The callback reports the
 * outcome through SendConfirmationtoBack, which finishes the activity so ESActivity can react and
 * reload. In History mode the buttons are hidden and the stored status is shown instead.
 */
package com.elredor.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;

public class EsApprovalActivity extends AppCompatActivity {
    Button Approve;
    Button Reject;
    ProgressDialog progress;
    TextView numberOfDays, requestType, notes, startDate, endDate, ApprovedStatus;
    RestClient client;
    /**
     * ID is the step record Id from the "ID" extra. It goes into the request body.
     */
    String requester = "", ID;
    RestRequest restRequest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_es_popup);

        // ESActivity's click handler sets every key read here. A missing "segue" extra would fail
        // at the equals call below.
        Bundle bundle = getIntent().getExtras();

        requester = bundle.getString("requester");
        setTitle(requester);
        ID = bundle.getString("ID");
        numberOfDays = findViewById(R.id.numberOfDays);
        numberOfDays.setText("Days: " + bundle.getString("numberOfDays"));
        requestType = findViewById(R.id.requestType);
        requestType.setText(bundle.getString("leaveType"));
        notes = findViewById(R.id.notes);
        String notesField = bundle.getString("notes");
        // A missing note can arrive as null, as empty or as the literal text "null", which is how
        // org.json's getString renders a JSON null. All three show "- - -".
        if(notesField == null || notesField.isEmpty() || notesField.equals("null")){
            notes.setText("- - -");
        } else {
            notes.setText(notesField);
        }
        startDate = findViewById(R.id.startdate);
        startDate.setText(bundle.getString("startDate"));
        endDate = findViewById(R.id.enddate);
        endDate.setText(bundle.getString("endDate"));
        ApprovedStatus = findViewById(R.id.ApprovedStatus);
        Approve = findViewById(R.id.Approve);
        Reject = findViewById(R.id.Reject);
        // History mode is read-only. The buttons are removed and the "requestType" extra, which
        // holds the external status from ESActivity, is shown.
        if(bundle.getString("segue").equals("History")){
            Approve.setVisibility(View.GONE);
            Reject.setVisibility(View.GONE);
            ApprovedStatus.setText(bundle.getString("requestType"));
        } else {
            ApprovedStatus.setVisibility(View.GONE);
        }
        Approve.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                PopupAlert("Approve","Approved..");
            }
        });
        Reject.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view)
            {
                PopupAlert("Reject", "Rejected..");
            }
        });
        client = MainActivity.client;
        // Without a client the approval call could not be sent, so the user is logged out and
        // MainActivity is started.
        if (client == null) {
            SalesforceSDKManager.getInstance().logout(this);
            finish();
            startActivityForResult(new Intent(this, MainActivity.class), 1);
        }
    }
    private void ClosePopup(){
        this.finish();
    }

    /**
     * Posts the chosen verb and the step ID as JSON to /services/apexrest/Leaves. For example,
     * Reject for a step gives {"requests":[{"STATUS":"Reject", "stepID": "<ID>"}]}.
     */
    private void SendSOQLRequest(String request) throws UnsupportedEncodingException {
        RestRequest.RestMethod method = RestRequest.RestMethod.POST;
        String requestString = "{\"requests\":[{\"STATUS\":\"" + request + "\", \"stepID\": \"" + ID + "\"}]}";

        MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        final RequestBody jsonBody = RequestBody.create(MEDIA_TYPE, requestString);

        restRequest = new RestRequest(method, "/services/apexrest/Leaves", jsonBody);
        client.sendAsync(restRequest, new RestClient.AsyncRequestCallback() {

            @Override
            public void onSuccess(RestRequest request, final RestResponse result) {
                result.consumeQuietly();
                EsApprovalActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the status code is checked. Any 200 reports "Approved" back,
                            // including after Reject, and any other code reports "Cancel". Both
                            // paths finish the activity with RESULT_OK.
                            if (result.getStatusCode() == 200) {
                                SendConfirmationtoBack("Approved","");
                                progress.cancel();
                            } else {
                                SendConfirmationtoBack("Cancel","");
                                progress.cancel();
                            }
                        } catch (Exception e) {
                            // If the block above throws, the body is read as a JSON array and the
                            // first element's message is sent back as ErrorMessage. If that also
                            // fails, only onError's toast appears and the activity stays open.
                            try{
                                JSONArray eArr = result.asJSONArray();
                                String message = eArr.getJSONObject(0).getString("message");
                                SendConfirmationtoBack("",message);
                                progress.cancel();
                                onError(e);
                            } catch (Exception el) {
                                onError(el);
                                progress.cancel();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception exception) {
                EsApprovalActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(getApplicationContext(), "No Pending Requests..", Toast.LENGTH_SHORT).show();
                        progress.cancel();
                        Log.d("myTag", String.valueOf(exception.getMessage()));
                    }
                });
            }
        });

    }
    /**
     * Packs the outcome for ESActivity.onActivityResult. keyName is "Approved", "Cancel" or empty,
     * and ErrorMessage is empty or the server's message. The result code is always RESULT_OK
     * before the activity finishes.
     */
    public void SendConfirmationtoBack(String result, String message){
        Intent resultIntent = new Intent();
        resultIntent.putExtra("keyName",result);
        resultIntent.putExtra("ErrorMessage", message);
        setResult(RESULT_OK,resultIntent);
        finish();

    }

    /**
     * Approved is the verb shown in the question and sent in the request. Message is shown as a
     * toast as soon as the send starts, before any response arrives.
     */
    private void PopupAlert(String Approved, final String Message){

        new AlertDialog.Builder(this)
                .setTitle(requester)
                .setMessage("Are you sure you want to " + Approved + " ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        try {
                            // The dialog is stored in the field so that whichever callback runs
                            // can cancel it.
                            progress = ProgressDialog.show(EsApprovalActivity.this,"Loading..", "Please Wait while loading...");
                            SendSOQLRequest(Approved);
                            Toast.makeText(EsApprovalActivity.this, Message ,
                                    Toast.LENGTH_SHORT).show();
                        }

                        catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }})
                .setNegativeButton(android.R.string.no, null).show();
    }
}
