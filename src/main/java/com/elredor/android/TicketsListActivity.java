/*
 * Lists the signed-in user's approval items in one of two modes: pending items awaiting the user,
 * or history items the user has acted on. These are either incidents ("Tickets") or change
 * requests ("CRs"). Loading takes two chained asynchronous queries. The first returns the ids of
 * the records under approval. The second fetches those records' details, and the shared Type
 * argument decides which reader handles each response. Status, IT, the two model lists and the
 * progress dialog are shared across callbacks. Every load shows the dialog first, and the readers
 * cancel it. Tapping a row opens the approval screen, and returning from it in Pending mode
 * reloads the list.
 */
package com.elredor.android;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class TicketsListActivity extends AppCompatActivity {
    /**
     * Change request field API names, used in the detail query and read back from its records.
     */
    String CRClientID = "BMCServiceDesk__Initiator_ID__c", CRType = "BMCServiceDesk__Change_Type__c", CRDescription = "BMCServiceDesk__Change_Description__c";
    String CRFirstName = "BMCServiceDesk__Initiator_First_Name__c";
    String CRLastName = "BMCServiceDesk__Initiator_Last_Name__c";
    /**
     * Incident field API names; Name is also selected and read for change requests.
     */
    String Name="Name",clientID="BMCServiceDesk__clientId__c",IncidentDescription="BMCServiceDesk__incidentDescription__c",type="BMCServiceDesk__IncidentType__c";

    /**
     * Relationship names: the detail query selects ".Name" of each, and the reader reads the Name
     * of the nested object.
     */
    String ApprovalStatus = "BMCServiceDesk__FKStatus__r";
    String clientName = "BMCServiceDesk__FKClient__r";

    /**
     * Status picks the first query ("Pending" or "History"); IT picks the detail query and
     * parsing, and onCreate sets it from the ITServiceType extra.
     */
    String Status="Pending",IT= "Tickets";
    /**
     * Quoted, comma-separated id list for the detail query's IN clause; it is built with += and so
     * is emptied after each send.
     */
    String SOQLlistParameter="";

    ITServicesCustomAdapter ITServicesAdapter;
    LinearLayout Back;
    RestClient client;
    String SOQL;
    boolean ITServiceType;

    /**
     * First-query results: one entry per approval item, pairing the record under approval with its
     * work item id.
     */
    ArrayList<ServiceAndChangeRequestModel> TicketsModelList=new ArrayList<ServiceAndChangeRequestModel>();
    ServiceAndChangeRequestModel _ticketsModel =new ServiceAndChangeRequestModel();
    /**
     * Detail-query rows shown by the list; each new adapter is given this same list instance.
     */
    ArrayList<ServiceAndChangeRequestModelList> SCRListObj=new ArrayList<ServiceAndChangeRequestModelList>();
    ServiceAndChangeRequestModelList SCRModelObj=new ServiceAndChangeRequestModelList();
    TextView  NoPendingRequestsLabel;
    ListView _ItTicketsListview;
    Intent intent;
    /**
     * CurrencyType keeps the currency code of the last change request read, which is passed to the
     * approval screen.
     */
    String segue="History", TitleforSegue="", CurrencyType="";
    ProgressDialog progress;

    /**
     * TargetObjectId is the record under approval; Id is the work item id, set only in Pending
     * mode and passed on as "PID".
     */
    public class ServiceAndChangeRequestModel {
        private String TargetObjectId;
        private String Id;
    }

    /**
     * For change requests the fields are reused: Name holds the initiator's full name,
     * ApprovalStatus the record Name, and clientName the description.
     */
    public class ServiceAndChangeRequestModelList {
        public String Name;
        public String Type;
        public String ApprovalStatus;
        public String clientName;
        public String IncidentDescription;
        public String clientID;
        public String CreatedDate;
        private String Id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)  {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_tickets_list);
            Bundle extras = getIntent().getExtras();
            client = MainActivity.client;
            // The launching intent must carry extras with ITServiceType; true lists incidents and
            // false lists change requests.
            ITServiceType = extras.getBoolean("ITServiceType");
            if(ITServiceType){
                IT="Tickets";
            }
            else{
                IT="CRs";
            }
            final androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.custom_actionbar);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            Back = findViewById(R.id.Back);
            final TextView title=findViewById(R.id.title);
            TextView BackText=findViewById(R.id.BackButton);
            BackText.setText("IT Services");
            title.setText(IT);
            final TextView segueItem=findViewById(R.id.segue);
            NoPendingRequestsLabel=findViewById(R.id.NoPendingRequests);
            // Toggles between Pending and History according to the label's current text. The
            // progress dialog shown here is cancelled when the reload's response is handled.
            segueItem.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "Fetching Data From Server..", Toast.LENGTH_SHORT).show();
                    progress = ProgressDialog.show(TicketsListActivity.this, "Loading..", "Please Wait while loading...");
                    try {
                        if (segueItem.getText().equals("History")) {
                            Status = "History";
                            segue = "History";
                            title.setText("All");
                            segueItem.setText("Pending");
                            ReloadData();
                        } else {
                            Status = "Pending";
                            title.setText(IT);
                            segueItem.setText("History");
                            ReloadData();
                        }
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            });
            Back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            _ItTicketsListview=findViewById(R.id.ItTicketsListview);
            // Shown before the first load; the load's success, empty and error paths each cancel
            // it.
            progress = ProgressDialog.show(this, "Loading..", "Please Wait while loading...");
            ITServicesAdapter = new ITServicesCustomAdapter(getApplicationContext(), SCRListObj);
            _ItTicketsListview.setAdapter(ITServicesAdapter);
            // Without a REST client no query can be sent, so the user is logged out and returned
            // to MainActivity. The dialog is cancelled here because ReloadData is never reached.
            if (client == null) {
                SalesforceSDKManager.getInstance().logout(this);
                finish();
                Intent intent=new Intent(this, MainActivity.class);
                startActivity(intent);
                progress.cancel();
                return;
            }

            _ItTicketsListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                    intent=new Intent(TicketsListActivity.this,IT_ServiceApprovalActivity.class);
                    // In Pending mode the row is matched to its work item by record id, not by
                    // position, because SCRListObj has been re-sorted. For example, a row for
                    // record X takes the Id of the work item whose TargetObjectId is X.
                    if(!Status.equals("History")) {
                        for (int i = 0; i < TicketsModelList.size(); i++) {
                            if (TicketsModelList.get(i).TargetObjectId.equals(SCRListObj.get(position).Id)) {
                                intent.putExtra("PID", TicketsModelList.get(i).Id);
                            }
                        }
                    }
                    else{
                        intent.putExtra("PID", TicketsModelList.get(position).Id);
                    }
                    // For change requests the record Name is kept in ApprovalStatus (see the
                    // model), so that is what is passed as "Name".
                    if(ITServiceType){
                        intent.putExtra("Name", SCRListObj.get(position).Name);
                    }
                    else{
                        intent.putExtra("Name", SCRListObj.get(position).ApprovalStatus);
                    }
                    if(!ITServiceType) {
                        intent.putExtra("ClientName", SCRListObj.get(position).Name);
                        intent.putExtra("CurrencyType", CurrencyType);
                    }
                    intent.putExtra("ITServiceType", ITServiceType);
                    intent.putExtra("ServiceRequest", SCRListObj.get(position).Id);
                    intent.putExtra("segue", Status);
                    // Request code 1 is matched in onActivityResult.
                    startActivityForResult(intent, 1);
                }
            });
            ReloadData();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            progress.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Pending mode reacts to the result. It reloads whether or not the result was OK, so
        // that items just handled drop out of the list.
        if (requestCode == 1) {
            try
            {
                if(Status.equals("Pending")){
                    if (resultCode == RESULT_OK) {
                        // An OK result carries keyName and ErrorMessage extras. A non-empty
                        // ErrorMessage shows an alert; otherwise "Approved" opens the thank-you
                        // screen.
                        String Message = data.getStringExtra("keyName");
                        String ErrorMessage=data.getStringExtra("ErrorMessage");
                        if(!ErrorMessage.equals("")){
                            PopupAlert(ErrorMessage);
                        }
                        else{
                            if(Message.equals("Approved")){
                                Intent in=new Intent(this, ThankYouPopUp.class);
                                startActivity(in);
                            }
                        }
                    }
                    progress = ProgressDialog.show(this, "Loading..", "Please Wait while loading...");
                    ReloadData();
                }
            }
            catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the message in an alert whose only button just dismisses it.
     */
    private void PopupAlert(String Message) {
        new AlertDialog.Builder(this).setTitle("Some thing went wrong").setMessage(Message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show();
    }


    /**
     * Pending mode queries open work items assigned to the user. History mode queries process
     * instances in which the user has a step other than Started or Reassigned. Status is passed as
     * Type, so the response goes to ReadDataFromFirstJsonRequest. Callers show the progress dialog
     * first.
     */
    public void ReloadData() throws UnsupportedEncodingException{
        if(Status.equals("Pending")){
            SOQL = "SELECT ProcessInstanceWorkItem.Id, ProcessInstance.TargetObjectId  FROM ProcessInstanceWorkItem WHERE ProcessInstance.Status = 'Pending' AND ActorId = '" + client.getClientInfo().userId +"' ORDER BY  systemmodstamp" ;
        }
        else if(Status.equals("History")){
            SOQL = "SELECT id,targetObjectId FROM ProcessInstance WHERE ID in (SELECT ProcessInstanceId FROM ProcessInstanceStep WHERE ActorId='"+client.getClientInfo().userId+"' and StepStatus!='Started' and StepStatus!='Reassigned') ORDER BY  systemmodstamp";
        }
        SendSOQLRequest(SOQL, Status);
    }

    /**
     * Sends the query asynchronously. Type routes the parsed records: "Pending"/"History" go to
     * the first-level reader, and "Tickets"/"CRs" go to the detail reader.
     */
    private void SendSOQLRequest(String SOQL, final String Type) throws UnsupportedEncodingException {
        RestRequest restRequest = RestRequest.getRequestForQuery(ApiVersionStrings.getVersionNumber(this), SOQL);
        client.sendAsync(restRequest, new RestClient.AsyncRequestCallback() {
            @Override
            public void onSuccess(RestRequest request, final RestResponse result) {
                // Reads the response body on the network thread so that it can be parsed later on
                // the UI thread.
                result.consumeQuietly();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray records = result.asJSONObject().getJSONArray("records");
                            // With no records, the rows are cleared, the empty label is shown, and
                            // in Pending mode the dashboard counter for the current kind is set to
                            // zero.
                            if (records == null || records.length() <= 0) {
                                SCRListObj.clear();
                                NoPendingRequestsLabel.setVisibility(View.VISIBLE);
                                if(Status=="Pending"){
                                    if(IT=="Tickets"){
                                        DashBoardActivity.SRCount = records.length();
                                    }
                                    else if(IT=="CRs"){
                                        DashBoardActivity.CRCount = records.length();
                                    }
                                }
                                // A fresh adapter makes the list redraw empty.
                                ITServicesAdapter = new ITServicesCustomAdapter(getApplicationContext(), SCRListObj);
                                _ItTicketsListview.setAdapter(ITServicesAdapter);
                                progress.cancel();
                                Toast.makeText(getApplicationContext(), "No Pending Requests..", Toast.LENGTH_SHORT).show();
                            } else {
                                // "Tickets"/"CRs" are the detail queries, "Pending"/"History" the first query
                                if(Type=="Tickets" || Type=="CRs") {
                                    Read_SCRDataFromJsonRequest(records);
                                }
                                else if(Type=="Pending" || Type=="History" ){
                                    ReadDataFromFirstJsonRequest(records);
                                }
                            }
                        }
                        catch (Exception e) {
                            // Parse failures reuse onError, which shows a toast and cancels the
                            // progress dialog.
                            onError(e);
                            progress.cancel();
                        }
                    }
            });
            }

            @Override
            public void onError(Exception exception){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A request failure shows the same toast as an empty result.
                        Toast.makeText(getApplicationContext(), "No Pending Requests..", Toast.LENGTH_SHORT).show();
                        progress.cancel();
                    }
                });
            }
        });
    }

    /**
     * History rows carry TargetObjectId at the top level. Pending rows nest it under
     * ProcessInstance and also give the work item Id. The collected ids then drive the detail
     * query.
     */
    public void ReadDataFromFirstJsonRequest(JSONArray jsonArray){
        try {
            TicketsModelList.clear();
            int arrayLength=jsonArray.length();
            for (int i = 0; i < arrayLength; i++) {
                if(Status=="History") {
                _ticketsModel.TargetObjectId = jsonArray.getJSONObject(i).getString("TargetObjectId");
                }
                else if(Status=="Pending"){
                    _ticketsModel.TargetObjectId = jsonArray.getJSONObject(i).getJSONObject("ProcessInstance").getString("TargetObjectId");
                    _ticketsModel.Id=jsonArray.getJSONObject(i).getString("Id");
                }
                TicketsModelList.add(_ticketsModel);
                // A fresh object after each add keeps the list entries distinct.
                _ticketsModel = new ServiceAndChangeRequestModel();
            }
            if(TicketsModelList!=null && TicketsModelList.size()>0) {
                int size=TicketsModelList.size();
                for (int i = 0; i<size; i++)
                {
                    // Ids A and B build "'A','B',", and the trailing comma is then cut to give
                    // "'A','B'" for the IN clause.
                    SOQLlistParameter+="'"+TicketsModelList.get(i).TargetObjectId+"',";
                }
                SOQLlistParameter=SOQLlistParameter.substring(0,SOQLlistParameter.length()-1);
                // IT picks the object to query and is passed as Type, so the reply reaches
                // Read_SCRDataFromJsonRequest.
                if(IT=="Tickets") {
                    SOQL = "SELECT  Id ,CreatedDate," + type + "," + Name + "," + IncidentDescription + "," + clientID + "," + ApprovalStatus + ".Name ," + clientName + ".Name FROM BMCServiceDesk__Incident__c WHERE " + "BMCServiceDesk__Incident__c.Id in (" + SOQLlistParameter + ")";
                }
                else if(IT=="CRs"){
                    SOQL = "SELECT Id,CreatedDate,"+CRType+","+ Name + "," + CRDescription + "," + CRClientID +","+ CRFirstName + ","+ CRLastName + ",CurrencyIsoCode FROM  BMCServiceDesk__Change_Request__c" +" WHERE " + "BMCServiceDesk__Change_Request__c.Id in ("+SOQLlistParameter+")";
                }
                try{
                    SendSOQLRequest(SOQL,IT);
                    // Reset only after the send returns, so that the next load starts from an
                    // empty list.
                    SOQLlistParameter="";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            else{
                // No ids means no detail query and so no later callback to cancel the dialog.
                progress.cancel();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            progress.cancel();
        }
    }

    public void Read_SCRDataFromJsonRequest(JSONArray jsonArray)  {
        try {
            // Rebuilds the rows from the detail records. In Pending mode it updates the dashboard
            // count, orders rows newest first, attaches a new adapter and cancels the dialog.
            SCRListObj.clear();
            int size=jsonArray.length();
            for (int i = 0; i < size; i++) {
                SCRModelObj.Id = jsonArray.getJSONObject(i).getString("Id");
                SCRModelObj.CreatedDate = jsonArray.getJSONObject(i).getString("CreatedDate");

                if(IT=="CRs"){
                    // The change request's display name is "First Last", built from the initiator
                    // name fields.
                    String ClientName = jsonArray.getJSONObject(i).getString(CRFirstName) +" "+ jsonArray.getJSONObject(i).getString(CRLastName);
                    SCRModelObj.Name = ClientName;
                    SCRModelObj.ApprovalStatus = jsonArray.getJSONObject(i).getString(Name);
                    TitleforSegue=SCRModelObj.ApprovalStatus;
                    SCRModelObj.clientName = jsonArray.getJSONObject(i).getString(CRDescription);
                    CurrencyType= jsonArray.getJSONObject(i).getString("CurrencyIsoCode");
                    if(Status.equals("Pending")) {
                        // In Pending mode the count is the number of detail records returned.
                        DashBoardActivity.CRCount = jsonArray.length();
                    }
                }
                else{
                    SCRModelObj.Name=jsonArray.getJSONObject(i).getString(Name);
                    TitleforSegue=SCRModelObj.Name;
                    // Incidents read Name from the nested relationship objects; if one is absent,
                    // a JSONException is thrown and handled below.
                    SCRModelObj.ApprovalStatus=jsonArray.getJSONObject(i).getJSONObject(ApprovalStatus).getString("Name");
                    SCRModelObj.clientName=jsonArray.getJSONObject(i).getJSONObject(clientName).getString("Name");
                    if(Status.equals("Pending")) {
                        DashBoardActivity.SRCount = jsonArray.length();
                    }
                }
                SCRListObj.add(SCRModelObj);
                // A fresh row object after each add keeps the rows distinct.
                SCRModelObj = new ServiceAndChangeRequestModelList();
            }
            // CreatedDate is compared as text, which follows time order for timestamps of one
            // fixed-width format. Sorting ascending and then reversing gives newest first.
            Collections.sort(SCRListObj, new Comparator<ServiceAndChangeRequestModelList>() {
                @Override
                public int compare(ServiceAndChangeRequestModelList lhs, ServiceAndChangeRequestModelList rhs) {
                    return lhs.CreatedDate.compareToIgnoreCase(rhs.CreatedDate);
                }
            });
            Collections.reverse(SCRListObj);
            NoPendingRequestsLabel.setVisibility(View.GONE);
            ITServicesAdapter = new ITServicesCustomAdapter(getApplicationContext(), SCRListObj);
            _ItTicketsListview.setAdapter(ITServicesAdapter);
            progress.cancel();
        }
        catch (JSONException e) {
            e.printStackTrace();
            // The list may be partly refilled, so the adapter is set again.
            _ItTicketsListview.setAdapter(new ITServicesCustomAdapter(getApplicationContext(), SCRListObj));
            progress.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId){
            // The home button closes the screen.
            case android.R.id.home:
                finish();
                return true;
            // Switches to History mode and reloads; the dialog shown here is cancelled when the
            // response is handled.
            case R.id.History:
                Toast.makeText(getApplicationContext(), "Fetching Data From Server..", Toast.LENGTH_SHORT).show();
                progress = ProgressDialog.show(this, "Loading..", "Please Wait while loading...");
                try {
                    Status = "History";
                    segue = "History";
                    item.setTitle("History");
                    ReloadData();
                }
                catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Parses text in the form day, month abbreviation, four-digit year, using the default locale.
     * On a parse failure it returns the current time instead of throwing.
     */
    public Date DateTimeConverter(String dateTime){
        SimpleDateFormat oldFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        try {
            return oldFormatter.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date();
        }
    }
}
