/*
 * Shows one IT ticket, either an incident or a change request, and lets the user approve or reject
 * it. onCreate builds a SOQL query for the record id from the intent and sends it through the
 * RestClient held by MainActivity. The response fills the detail views. Approve and Reject open
 * CommentAlert. When it returns a comment, the same send method posts an approval-process request
 * instead. The isApprove flag decides both the request type and how the response is parsed. The
 * outcome goes back to the caller through setResult before finishing.
 */
package com.elredor.android;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class IT_ServiceApprovalActivity extends AppCompatActivity {

    RestClient client;
    RestRequest restRequest;
    ProgressDialog progress;
    boolean ITServiceType;
    LinearLayout ServiceApprovalView;
    TextView _UserName,_CompanyName,WebDescription,_OneTimeCost,_RecurringCost,_CreatedDate;

    String SOQL;

    ArrayList<TicketsListActivity.ServiceAndChangeRequestModel> TicketsModelList;
    LinearLayout Back;

    /**
     * These strings are API field names. They are used to build the SOQL select lists and as keys
     * when reading the returned JSON, so a field must match in both places. CRClientName holds the
     * client name passed in the intent.
     */
    String CRClientID="BMCServiceDesk__Initiator_ID__c",CRType="BMCServiceDesk__Change_Type__c",CRDescription="BMCServiceDesk__Change_Description__c",CROneTimeCost="WIP_Total_One_Time_Cost_Summary__c",CRRecurringCost="WIP_Total_Recurring_Cost_Summary__c",CRChangedCompany="WIP_Charged_to_Company__c",CRClientName,clientID="BMCServiceDesk__clientId__c",IncidentDescription="BMCServiceDesk__incidentDescription__c",type="BMCServiceDesk__IncidentType__c",account="BMCServiceDesk__Client_Account__c",ApprovalStatus="BMCServiceDesk__FKStatus__r",clientName="BMCServiceDesk__FKClient__r", pendingWith="Pending_With__c", Name="Name";
    String   AFEID="AFE_ID__c",status="Status__c",Brand="Brand__c",Owner="Owner", AFEType="Type__c", CompanyCode="Company_Code_Name__c", AEDCAPEX="AED_Value_of_Capex_Amount__c", AFECapital="Original_Working_Capital__c", AEDAFE="Original_AFE_Total_Amount_in_AED__c";
    String  AFEIntro="Introduction_Background__c",country="Country__c",division="Division__c",startDate="Original_Proposed_Start_Date__c", endDate="Proposed_Completion_Date__c",CapexID="Capex_ID__c",CapexCompanyCode="Co_Code_Co_Name__c",CapexAED="AED_Value_of_Total_Amount__c";
    String segue,ID="",PID="";
    /**
     * Shared between onActivityResult, which sets it just before sending, and the response
     * callback, which clears it. True means the pending request is an approval POST.
     */
    boolean isApprove = false;
    String CurrencyType="",Title="";
    /**
     * Set to "Approve" or "Reject" by the buttons and sent as the actionType of the approval
     * request.
     */
    public String ApproveStatus="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_it__service_approval);

        // The extras must be present, and "segue" is compared with equals further down, so the
        // caller has to supply it.
        Bundle bundle =   getIntent().getExtras();
        ITServiceType = bundle.getBoolean("ITServiceType");
        ID = bundle.getString("ServiceRequest");
        Title = bundle.getString("Name");
        CRClientName = bundle.getString("ClientName");
        CurrencyType = bundle.getString("CurrencyType");
        segue = bundle.getString("segue");
        PID = bundle.getString("PID");

        client = MainActivity.client;

        // The progress dialog is shown before the client check, so the no-client branch cancels it
        // before returning.
        progress = ProgressDialog.show(this, "Loading..", "Please Wait while loading...");

        // Without a REST client the user is logged out and sent back to MainActivity. The return
        // skips all view setup and the query.
        if (client == null) {
            SalesforceSDKManager.getInstance().logout(this);
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            progress.cancel();
            return;
        }

        final androidx.appcompat.app.ActionBar abar = getSupportActionBar();
        abar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        abar.setCustomView(R.layout.custom_actionbar);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        Back = findViewById(R.id.Back);
        TextView Sub_Name = findViewById(R.id.title);
        TextView Tickets = findViewById(R.id.BackButton);
        Tickets.setText("Tickets");
        Sub_Name.setText(Title);

        TextView segue1 = findViewById(R.id.segue);

        segue1.setVisibility(View.GONE);

        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _UserName = findViewById(R.id.Name);
        _CompanyName = findViewById(R.id.CompanyName);
        WebDescription = findViewById(R.id.IncidentDescription);
        _OneTimeCost = findViewById(R.id.OneTimeCost);
        _RecurringCost = findViewById(R.id.RecurringCost);
        _CreatedDate = findViewById(R.id.CreatedDate);

        TableLayout ChangeRequesetUI = findViewById(R.id.ChangeRequesetUI);

        // The change-request cost table applies only to change requests.
        if(ITServiceType)
            ChangeRequesetUI.setVisibility(View.GONE);

        Button Approve = findViewById(R.id.Approve);
        Button Reject = findViewById(R.id.Reject);

        // Opened from history, the ticket is read-only, so both decision buttons are hidden.
        if(segue.equals("History")) {
            Approve.setVisibility(View.GONE);
            Reject.setVisibility(View.GONE);
        }
        // Both buttons record the action first, then open CommentAlert with request code 2. The
        // recorded action is read when the comment comes back.
        Approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveStatus = "Approve";
                Intent myIntent = new Intent(IT_ServiceApprovalActivity.this, CommentAlert.class);
                startActivityForResult(myIntent,2);
            }
        });

        Reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveStatus = "Reject";
                Intent myIntent = new Intent(IT_ServiceApprovalActivity.this, CommentAlert.class);
                startActivityForResult(myIntent,2);
            }
        });

        ServiceApprovalView = findViewById(R.id.ServiceApprovalView);
        // The details stay hidden until a non-empty query result has filled them.
        ServiceApprovalView.setVisibility(View.GONE);

        // escape the record id so it cannot break out of the SOQL string literal
        String safeID = ID == null ? null : ID.replace("\\", "\\\\").replace("'", "\\'");

        // The incident query also pulls the status and client names through relationship fields.
        // The client name is read back as a nested object's Name. The change-request query instead
        // selects the cost and charged-company fields.
        if(ITServiceType)
        {
            SOQL="SELECT  Id , CreatedDate, "+account+","+Name+","+IncidentDescription+","+clientID+","+ApprovalStatus+".Name ,"+clientName+".Name FROM BMCServiceDesk__Incident__c where BMCServiceDesk__Incident__c.Id ='"+safeID+"'";
        }
        else
        {
            SOQL = "SELECT  CreatedDate ,"+CRType+","+Name+","+CRDescription+","+CRClientID+","+CROneTimeCost+","+CRRecurringCost+","+CRChangedCompany+" FROM BMCServiceDesk__Change_Request__c where BMCServiceDesk__Change_Request__c.Id='"+safeID+"'";
        }

        try {
            // isApprove is still false here, so this is sent as a query.
            SendSOQLRequest(SOQL);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 is CommentAlert; only RESULT_OK carries a comment, so a cancelled
        // comment sends nothing.
        if(requestCode == 2 && resultCode == RESULT_OK){

            try {
                String Comments = data.getStringExtra("Comments");
                progress = ProgressDialog.show(this, "Loading..", "Please Wait while loading...");
                // Approval body: the action, PID as the context id and the signed-in user's id as
                // the actor. JSONObject.quote wraps the comment in quotes and escapes it, so a
                // comment containing a quote or a newline still yields valid JSON.
                String reqBody = "{\"requests\":[{\"actionType\":\""+ApproveStatus+"\", \"contextId\": \""+PID+"\",\"contextActorId\": \""+client.getClientInfo().userId+"\", \"comments\": "+JSONObject.quote(Comments)+"}]}";
                // The flag must be set before sending, because SendSOQLRequest and its callback
                // both branch on it.
                isApprove=true;
                SendSOQLRequest(reqBody);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always reports RESULT_OK. keyName is "Approved", "Rejected" or empty, and ErrorMessage
     * carries the server's message when there is one.
     */
    public void SendConfirmationtoBack(String ApprovalResult, String ErrorMessage){
        Intent p=new Intent();
        p.putExtra("keyName",ApprovalResult);
        p.putExtra("ErrorMessage",ErrorMessage);
        setResult(RESULT_OK,p);
        finish();
    }


    public void Read_SCRDataFromJsonRequest(JSONArray jsonArray){
    }

    public void ReadDataFromFirstJsonRequest(JSONArray jsonArray){

    }


    /**
     * The argument is a SOQL query when isApprove is false and a JSON approval body when it is
     * true. The POST goes to a fixed API version path, while queries use the version reported by
     * ApiVersionStrings.
     */
    private void SendSOQLRequest(String SOQL) throws UnsupportedEncodingException {

        if(isApprove)
        {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, SOQL);

            restRequest = new RestRequest(RestRequest.RestMethod.POST , "/services/data/v39.0/process/approvals",body);
        }
        else
        {
            restRequest = RestRequest.getRequestForQuery(ApiVersionStrings.getVersionNumber(this), SOQL);
        }

        // Callbacks arrive off the UI thread, so all view and dialog work is posted with
        // runOnUiThread.
        client.sendAsync(restRequest, new RestClient.AsyncRequestCallback() {
            @Override
            public void onSuccess(RestRequest request, final RestResponse result) {
                // The body is read fully here, before the hop to the UI thread, where it is
                // parsed.
                result.consumeQuietly();
                IT_ServiceApprovalActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try
                        {
                            if(!isApprove)
                            {
                                JSONArray jsonArray = result.asJSONObject().getJSONArray("records");

                                // An empty record list shows a retry toast and leaves the details
                                // hidden. Only the first record is used.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    if(ITServiceType)
                                    {
                                        _UserName.setText(jsonArray.getJSONObject(0).getJSONObject(clientName).getString("Name"));
                                        _CompanyName.setText(jsonArray.getJSONObject(0).getString(account));
                                        String _date = jsonArray.getJSONObject(0).getString("CreatedDate");
                                        _date = HelperClass.DateConverter(_date);
                                        _CreatedDate.setText(_date);

                                        String Description =jsonArray.getJSONObject(0).getString(IncidentDescription);
                                        WebDescription.setText(Description);
                                    }
                                    else
                                    {
                                        // For change requests the client name comes from the
                                        // intent, not the query. Example: a one-time cost of
                                        // "2500" with currency "X" shows "X 2,500".
                                        _UserName.setText(CRClientName);

                                        String OneTime = HelperClass.CurrencyConverter(jsonArray.getJSONObject(0).getString(CROneTimeCost),CurrencyType);
                                        _OneTimeCost.setText(OneTime);

                                        String Recurring = HelperClass.CurrencyConverter(jsonArray.getJSONObject(0).getString(CRRecurringCost),CurrencyType);
                                        _RecurringCost.setText(Recurring);
                                        _CompanyName.setText(jsonArray.getJSONObject(0).getString(CRChangedCompany));

                                        String _date = jsonArray.getJSONObject(0).getString("CreatedDate");
                                        _date = HelperClass.DateConverter(_date);
                                        _CreatedDate.setText(_date);

                                        String Description =jsonArray.getJSONObject(0).getString(CRDescription);
                                        WebDescription.setText(Description);
                                    }

                                    ServiceApprovalView.setVisibility(View.VISIBLE);
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),"Plese try Again..",Toast.LENGTH_SHORT).show();
                                    progress.cancel();
                                }
                                progress.cancel();
                            }
                            else {
                                // The flag is cleared before parsing, so a later request starts in
                                // query mode even if parsing throws.
                                isApprove = false;
                                progress.cancel();
                                // On status 200 the response is an array whose first entry's
                                // success flag picks "Approved" or "Rejected". Any other status
                                // reads the first error entry's message and passes it back with an
                                // empty result.
                                if(result.getStatusCode()==200) {
                                    JSONArray JsonArray = result.asJSONArray();
                                    if(JsonArray.getJSONObject(0).getBoolean("success")) {
                                        isApprove = false;
                                        SendConfirmationtoBack("Approved", "");
                                    }
                                    else
                                        SendConfirmationtoBack("Rejected","Please try again");
                                }
                                else {
                                    JSONArray JsonArray = result.asJSONArray();
                                    String ErrorMessage = JsonArray.getJSONObject(0).getString("message");
                                    SendConfirmationtoBack("", ErrorMessage);
                                }
                            }
                        }
                        catch(Exception e){
                            // Parsing failures reuse onError, which posts a toast and cancels the
                            // dialog.
                            onError(e);
                            progress.cancel();
                        }
                    }
                });
            }
            @Override
            public void onError(Exception exception) {

                IT_ServiceApprovalActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),"No Pending Requests..",Toast.LENGTH_SHORT).show();
                        progress.cancel();
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home or up item finishes without setting a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                // this takes the user 'back', as if they pressed the left-facing triangle icon on the main android toolbar.
                this.finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
