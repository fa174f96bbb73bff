/*
 * Lists leave-request approval steps owned by the signed-in user and opens EsApprovalActivity for
 * a tapped one. onCreate sets up the action bar toggle, the back button and the list, then calls
 * ReloadData. ReloadData builds a SOQL query for the current segue mode, "Pending" or "History",
 * and SendSOQLRequest sends it asynchronously through the shared MainActivity.client. The success
 * callback runs on the UI thread: it refills ESModelListObj, reverses it, updates
 * DashBoardActivity.ESCount in Pending mode and sets a fresh ESCustomAdapter. When the approval
 * screen returns, onActivityResult may show an error dialog or a thank-you screen, then reloads
 * the list.
 */
package com.elredor.android;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ApiVersionStrings;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

public class ESActivity extends AppCompatActivity {

    RestClient client;
    /**
     * Field paths spliced into the SOQL text by ReloadData. The dotted ones reach fields of the
     * related NSIBPM__SR__r record from the step row.
     */
    String SRType_r = "NSIBPM__SR__r.NSI_f_SR_Menu__c",
            SRType = "NSI_f_SR_Menu__c",
            ExtStatus_r = "NSIBPM__SR__r.NSIBPM__External_Status_Name__c",
            ExtStatus = "NSIBPM__External_Status_Name__c",
            SRName = "NSIBPM__SR__r.Name",
            requestType = "NSIBPM__SR__r.NSI_Request_Type__c",
            notes = "NSIBPM__SR__r.NSI_Additional_Clarifying_Notes__c",
            leaveType = "NSI_f_Leave_Type__c",
            startDate = "NSIBPM__SR__r.NSI_Date_From__c",
            endDate = "NSIBPM__SR__r.NSI_Date_To__c",
            requester = "NSIBPM__SR__r.NSIBPM__User__r.name",
            numberOfDays = "NSIBPM__SR__r.NSI_Leave_Duration__c",
            SR = "NSIBPM__SR__r",
            stat = "NSIBPM__Step_Status__c",
            CRClientID = "BMCServiceDesk__Initiator_ID__c",
            CRType = "BMCServiceDesk__Change_Type__c",
            CRDescription = "BMCServiceDesk__Change_Description__c",
            pendingWith = "Pending_With__c",
            Name = "Name",
            clientID = "BMCServiceDesk__clientId__c",
            IncidentDescription = "BMCServiceDesk__incidentDescription__c",
            type = "BMCServiceDesk__IncidentType__c",
            ApprovalStatus = "BMCServiceDesk__FKStatus__r",
            clientName = "BMCServiceDesk__FKClient__r",
            status = "Status__c",
            Brand = "SBU__c",
            AFEType = "Type__c",
            CompanyCode = "Company_Code_Name__c",
            AEDCAPEX = "AED_Value_of_Capex_Amount__c",
            AFECapital = "Original_Working_Capital__c",
            AEDAFE = "Amount__c";
    /**
     * SOQL holds the query text last built by ReloadData and is passed straight to
     * SendSOQLRequest.
     */
    String SOQL,
            selectedAFEID = "";
    TextView NoPendingRequestsLabel;
    /**
     * One list row, made of plain strings that the query callback fills from one step record.
     * ESCustomAdapter and the item click handler read it. Id is the step's record Id, passed on as
     * the "ID" extra.
     */
    public class ESModelList {
        public String SRName,
                ExtStatus_r,SRType_r,
                requester,
                startDate,
                Name,
                endDate,
                requestType,
                notes,
                leaveType,
                numberOfDays;
        private String Id;
    }
    /**
     * Backing list that each ESCustomAdapter shares by reference. The query callback clears and
     * refills it on the UI thread.
     */
    ArrayList<ESModelList> ESModelListObj = new ArrayList<ESModelList>();
    /**
     * Scratch row that is filled field by field for each record. After each add a new instance
     * replaces it, so list entries never share one object.
     */
    ESModelList _ESModel = new ESModelList();
    ListView ES_Listview;
    /**
     * Stops quick taps from opening two approval screens. The click handler sets it false before
     * starting the activity, and onResume sets it true again.
     */
    boolean clickable;
    Intent intent;
    /**
     * Current mode, "Pending" or "History". It selects the query in ReloadData and is forwarded to
     * EsApprovalActivity, which hides the approve and reject buttons in History mode.
     */
    String segue = "Pending";
    /**
     * Holds the dialog from the latest ReloadData call. The query callbacks cancel whichever
     * dialog this field holds when they run.
     */
    ProgressDialog progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets_list);
        client = MainActivity.client;
        ES_Listview = findViewById(R.id.ItTicketsListview);
        NoPendingRequestsLabel = findViewById(R.id.NoPendingRequests);
        // Replaces the default title bar with the custom_actionbar layout, whose Back, title and
        // segue views are looked up below.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        LinearLayout backButton = findViewById(R.id.Back);
        final TextView title = findViewById(R.id.title);
        TextView BackText= findViewById(R.id.BackButton);
        BackText.setText("Back");
        title.setText("Pending");
        // This local TextView shadows the String field of the same name, so the handler below
        // writes the mode through ESActivity.this.segue.
        final TextView segue = findViewById(R.id.segue);
        segue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Toast.makeText(getApplicationContext(), "Fetching Data From Server..", Toast.LENGTH_SHORT).show();
                // The label names the mode it switches to. When it reads "History", the activity
                // enters History mode, shows the title "All" and relabels the control "Pending";
                // otherwise it goes the other way.
                if(segue.getText().equals("History")){
                    ESActivity.this.segue = "History";
                    title.setText("All");
                    segue.setText("Pending");
                    ReloadData();
                } else {
                    ESActivity.this.segue = "Pending";
                    title.setText("Pending");
                    segue.setText("History");
                    ReloadData();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        // Without a client, ReloadData could not read the user id or send anything. So the user is
        // logged out and sent back to MainActivity, and the return skips the list setup.
        if (client == null) {
            SalesforceSDKManager.getInstance().logout(this);
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        // The adapter shares ESModelListObj, so rows appear once the callback refills that list
        // and resets the adapter.
        ESCustomAdapter ESAdapter = new ESCustomAdapter(getApplicationContext(), ESModelListObj);
        ES_Listview.setAdapter(ESAdapter);
        ES_Listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Extras come from the row at position i. The "requestType" extra carries the
                // row's external status and "leaveType" carries SRType_r; EsApprovalActivity shows
                // them in its ApprovedStatus and requestType views.
                intent = new Intent(ESActivity.this,EsApprovalActivity.class);
                intent.putExtra("requester", ESModelListObj.get(i).requester);
                intent.putExtra("numberOfDays", ESModelListObj.get(i).numberOfDays);
                intent.putExtra("startDate", ESModelListObj.get(i).startDate);
                intent.putExtra("requestType", ESModelListObj.get(i).ExtStatus_r);
                intent.putExtra("endDate", ESModelListObj.get(i).endDate);
                intent.putExtra("notes", ESModelListObj.get(i).notes);
                intent.putExtra("leaveType", ESModelListObj.get(i).SRType_r);
                intent.putExtra("segue", ESActivity.this.segue);
                intent.putExtra("ID", ESModelListObj.get(i).Id);
                // The intent is built on every tap but started only while clickable is true.
                // Request code 1 is the code that onActivityResult matches.
                if (clickable) {
                    clickable = false;
                    startActivityForResult(intent, 1);
                }
            }
        });
        ReloadData();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK, EsApprovalActivity's SendConfirmationtoBack has set keyName to
        // "Approved", "Cancel" or empty. It has also set ErrorMessage, which is empty unless the
        // server returned a message.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                String result=data.getStringExtra("keyName");
                String message = data.getStringExtra("ErrorMessage");
                // A non-empty ErrorMessage takes precedence over the result. "Approved" opens
                // ThankYouPopUp, while "Cancel" shows nothing before the reload.
                if(!message.equals("")){
                    PopupAlert(message);
                } else if(result.equals("Approved")) {
                    startActivity(new Intent(this, ThankYouPopUp.class));
                }
                // ReloadData shows its own progress dialog
                ReloadData();
            }
            else if(segue == "Pending"){
                ReloadData();
            }
        }
    }
    /**
     * Alert for a server message returned by the approval screen. Its Confirm button only closes
     * the dialog.
     */
    private void PopupAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle("Some thing went wrong")
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {}})
                .show();
    }
    /**
     * Both queries read NSIBPM__Step__c rows owned by the signed-in user whose SR menu is 'Manage
     * my leave', ordered by systemmodstamp. Pending mode also filters on, and selects, Step_Status
     * 'Pending Verification'. The progress dialog is shown first and is cancelled by the callback.
     */
    public void ReloadData(){
        try {
            progress = ProgressDialog.show(this,"Loading..", "Please Wait while loading...");
            if(segue.equals("Pending")) {
                SOQL = "SELECT step.Name , step." + stat + ", id, " + SRName + ", " + startDate + ", " + endDate + ",step." + requester + ", " + numberOfDays + ", " + ExtStatus_r + ", " + notes + " , " + requestType + ",step." + leaveType + " " +
                        "FROM NSIBPM__Step__c step " +
                        "WHERE NSIBPM__Step__c.ownerid = '" + client.getClientInfo().userId + "' " +
                        " AND step." + stat + " = 'Pending Verification' AND " + SRType_r + " = 'Manage my leave' " +
                        " ORDER BY  systemmodstamp";
            } else if(segue.equals("History")) {
                SOQL = "SELECT step.Name , id, " + SRName + ", " + startDate + ", " + endDate + ",step." + requester + ",  " + notes + " ," + numberOfDays + " , " + ExtStatus_r + "," + requestType + ",step." + leaveType + " " +
                        "FROM NSIBPM__Step__c step " +
                        "WHERE NSIBPM__Step__c.ownerid = '" + client.getClientInfo().userId + "'" +
                        " AND " + SRType_r + " = 'Manage my leave' " +
                        " ORDER BY  systemmodstamp";
            }
            SendSOQLRequest(SOQL);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        clickable = true;
    }
    /**
     * Sends the query asynchronously. Both callbacks move their work onto the UI thread because
     * they touch views, the shared list and the dialog.
     */
    private void SendSOQLRequest(String SOQL) throws UnsupportedEncodingException {
        RestRequest restRequest = RestRequest.getRequestForQuery(ApiVersionStrings.getVersionNumber(this), SOQL);
        client.sendAsync(restRequest, new RestClient.AsyncRequestCallback() {
            @Override
            public void onSuccess(RestRequest request, final RestResponse result) {
                // Reads the whole response body on the callback thread, so the UI-thread code
                // below can parse it.
                result.consumeQuietly();
                ESActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The list is cleared before parsing, so a reload replaces the rows
                            // instead of appending to them.
                            ESModelListObj.clear();
                            JSONArray records = result.asJSONObject().getJSONArray("records");
                            if (records != null && records.length() > 0) {
                                int size = records.length();
                                for(int i = 0; i < size; i++) {
                                    // getJSONObject and getString throw when a key is missing, so
                                    // one incomplete record sends control to the catch with the
                                    // list partly filled. A JSON null comes back as the text
                                    // "null".
                                    _ESModel.requester = records.getJSONObject(i).getJSONObject("NSIBPM__SR__r").getJSONObject("NSIBPM__User__r").getString("Name");
                                    _ESModel.SRName = records.getJSONObject(i).getJSONObject("NSIBPM__SR__r").getString("Name");
                                    _ESModel.startDate = HelperClass.DateConverter(records.getJSONObject(i).getJSONObject("NSIBPM__SR__r").getString("NSI_Date_From__c"));
                                    _ESModel.endDate = HelperClass.DateConverter(records.getJSONObject(i).getJSONObject("NSIBPM__SR__r").getString("NSI_Date_To__c"));
                                    String days = records.getJSONObject(i).getJSONObject("NSIBPM__SR__r").getString("NSI_Leave_Duration__c");
                                    // Whole numbers lose their last two characters, so "3.0"
                                    // becomes "3" while "2.5" stays as it is. A value that does
                                    // not parse as a number throws and goes to the catch.
                                    if(Double.parseDouble(days)%1 == 0){
                                        _ESModel.numberOfDays = days.substring(0, days.length() - 2);
                                    } else {
                                        _ESModel.numberOfDays = days;
                                    }
                                    // SRType_r and leaveType both take the step's
                                    // NSI_f_Leave_Type__c value, so the "leaveType" extra carries
                                    // the leave type.
                                    _ESModel.SRType_r = records.getJSONObject(i).getString("NSI_f_Leave_Type__c");
                                    _ESModel.requestType = records.getJSONObject(i).getJSONObject("NSIBPM__SR__r").getString("NSI_Request_Type__c");
                                    _ESModel.notes = records.getJSONObject(i).getJSONObject("NSIBPM__SR__r").getString("NSI_Additional_Clarifying_Notes__c");
                                    _ESModel.leaveType = records.getJSONObject(i).getString("NSI_f_Leave_Type__c");
                                    _ESModel.Id = records.getJSONObject(i).getString("Id");
                                    _ESModel.ExtStatus_r = records.getJSONObject(i).getJSONObject("NSIBPM__SR__r").getString("NSIBPM__External_Status_Name__c");
                                    ESModelListObj.add(_ESModel);
                                    _ESModel = new ESModelList();
                                }
                                // ESCount is written here and again after this branch. The later
                                // write, the final list size, is the value that stands.
                                if(segue == "Pending" && ESModelListObj.size() > 0) {
                                    DashBoardActivity.ESCount = records.length();
                                }
                                progress.cancel();
                            } else {
                                // With no records, the dialog closes and both the toast and the
                                // visible label report the empty result.
                                progress.cancel();
                                if(segue == "Pending") {
                                    DashBoardActivity.ESCount = records.length();
                                }
                                Toast.makeText(getApplicationContext(), "No Pending Requests..", Toast.LENGTH_SHORT).show();
                            }
                            if(ESModelListObj.size() > 0) {
                                // Reversing the ascending query order puts the newest steps at the
                                // top.
                                Collections.reverse(ESModelListObj);
                                NoPendingRequestsLabel.setVisibility(View.GONE);
                            }
                            else {
                                NoPendingRequestsLabel.setVisibility(View.VISIBLE);
                            }
                            if(segue == "Pending"){
                                DashBoardActivity.ESCount = ESModelListObj.size();
                            }
                            // A new adapter over the same list makes the ListView redraw from
                            // scratch.
                            ESCustomAdapter ESAdapter = new ESCustomAdapter(getApplicationContext(), ESModelListObj);
                            ES_Listview.setAdapter(ESAdapter);
                        } catch (Exception e) {
                            // The list may be partly refilled, so the adapter is set again. Then
                            // this reports through the callback's own onError, which shows a toast
                            // and cancels the dialog.
                            ES_Listview.setAdapter(new ESCustomAdapter(getApplicationContext(), ESModelListObj));
                            onError(e);
                            progress.cancel();
                        }
                    }
                });
            }
            @Override
            public void onError(Exception exception) {
                // A failed send shows the same toast as an empty result and closes the dialog. The
                // exception itself is not shown.
                ESActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Toast.makeText(getApplicationContext(), "No Pending Requests..", Toast.LENGTH_SHORT).show();
                        progress.cancel();
                    }
                });
            }
        });
    }
}
