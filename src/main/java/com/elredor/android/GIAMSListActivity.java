/*
 * Lists Salesforce approval records of one kind (AFE, Capex, Notes or Revisions, picked by the
 * GIAMS extra) and opens a detail screen for the tapped row. Each load is two chained asynchronous
 * SOQL queries. The first finds record Ids: either the current user's pending work items or every
 * record of the object named by app. The second fetches display fields for those Ids. The steps
 * field tells the shared callback in SendSOQLRequest which reader gets the records, so it must be
 * back at 1 whenever a chain ends; rows end up in GIAMSAdapterModel entries shown through
 * GIAMSCustomAdapter.
 */
package com.elredor.android;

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
import org.json.JSONException;
import org.json.JSONObject;

public class GIAMSListActivity extends AppCompatActivity {

    /**
     * Record kind taken from the caller's GIAMS extra; both readers and the empty-result branch
     * compare it against "AFE", "Capex", "Notes" and "Revisions" to choose the object, the columns
     * and the dashboard counter.
     */
    public  static String GIAMS="";
    Intent intent;
    ProgressDialog progress;
    /**
     * These strings serve as column names in the detail query and as the JSON keys read back from
     * each record, so a value must match the Salesforce field's API name in both places.
     */
    String Name = "Name", pendingWith = "Pending_With__c",RID = "Revision_ID__c",status = "Status__c",Brand = "SBU__c",AFEType = "Type__c",CompanyCode = "Company_Code_Name__c";

    String AFEID = "AFE_ID__c",AEDCAPEX = "AFE_Total_Amounts__c",AEDAFE = "Original_AFE_Total_Amount__c",AFECapital = "Original_Working_Capital__c",AFEIntro = "Introduction_Background__c";
    String CapexID = "Capex_ID__c",CapexCompanyCode = "Co_Code_Co_Name__c",CapexDescription = "Capex_Overview__c",CapexAED = "Amount_of_this_Capex__c";
    String ESummary = "Executive_Summary__c",GRecommend = "Group_Recommendations__c";
    String Note_ID = "Internal_Note_ID__c",Note_CompanyCode = "Company_Code_Name_del__c",Note_Amount = "Amount__c",Note_Description = "Introduction_Background__c";
    String R_Reason = "Reason_for__c",R_Capex_Original_Amount = "Original_Amount_of_this_Capex__c",R_Capex_Additional_Amount = "Additional Capex Amount",R_Related_Capex = "Related_Capex__c",R_Requestor = "Requestor_Name__c",R_AFE_Original_Amount1 = "AFE_Original_Amount1__c",R_Original_Capex_Amount1 = "Original_Capex_Amount1__c",R_AFE_Original_Working_Capital = "AFE_Original_Working_Capital__c",R_New_Capex = "Capex_Amount__c",R_New_Capital = "Working_Capital__c",R_New_Total_AFE = "AFE_Total_Amount__c",R_CompanyCode = "Company_Code_Name__c";
    String selectedAFEID = "";


    GIAMSCustomAdapter _GIAMSCustomAdapter;
    ListView __GIAMSListview;
    RestClient client;
    TextView  NoPendingRequestsLabel;
    /**
     * Static, so it outlives this screen. It is cleared at the start of each row read, set to
     * "Revisions" for Revisions rows, and cleared again when a detail screen returns in All mode.
     */
    static String NavigationFromSegue="";
    String SBU="SBU__c";
    String app="";
    String username="";
    /**
     * Query text shared by ReloadData, ReadDataFromFirstJsonRequest and SendSOQLRequest; whichever
     * method assigned it last decides what SendSOQLRequest sends.
     */
    String SOQL = "";
    /**
     * Either "Pending" (the user's open work items) or "All" (every record of the app object); the
     * segue button in the action bar flips it.
     */
    String segue="Pending";
    String NameForSegue="";
    /**
     * 1 means the next non-empty response answers the Id query; 2 means it answers the detail
     * query. The callback flips it before dispatching, and empty or failed responses put it back
     * to 1.
     */
    int steps=1;

    // Creating the model Object

    public class GIAMSModel
    {
        /**
         * Work item Id, filled only in Pending mode; the All-mode query returns bare record Ids.
         */
        public String ProcessInstanceWorkItemId;
        /**
         * Id of the record under approval. The detail query filters on it, and item clicks match
         * it against the row's SelectedPID.
         */
        public String ProcessInstanceTargetObjectId;
    }
    /**
     * Scratch instance filled for each JSON row, then added to the list and replaced with a fresh
     * object, so list entries are distinct objects; the other scratch models below follow the same
     * pattern.
     */
    GIAMSModel _GIAMSModel = new GIAMSModel();
    ArrayList<GIAMSModel> _GIAMSModelList = new ArrayList<GIAMSModel>();

    public class AFEModel
    {
        public String  Id;
        public String  Name;
        public String  AFEID;
        public String  CompanyCode;
        public String  AEDCAPEX;
        public String  SBU;
        public String  CurrencyIsoCode;

    }
    AFEModel _AFEModel = new AFEModel();
    ArrayList<AFEModel> _AFEModelList = new ArrayList<AFEModel>();
    
    public class CapexModel
    {
        public String  Id;
        public String  Name;
        public String  CapexID;
        public String  CapexCompanyCode;
        public String  CapexAED;
        public String  CapexDescription;
        public String  SBU;
        public String  CurrencyIsoCode;

    }
    CapexModel _CapexModel = new CapexModel();
    ArrayList<CapexModel> _CapexModelList = new ArrayList<CapexModel>();
    public class NotesModel
    {
        public String  Id;
        public String  Name;
        public String  Note_ID;
        public String  Note_CompanyCode;
        public String  Note_Amount;
        public String  Note_Description;
        public String  SBU;
        public String  CurrencyIsoCode;

    }
    NotesModel _NotesModel = new NotesModel();
    ArrayList<NotesModel> _NotesModelList = new ArrayList<NotesModel>();
    public class RevisionsModel
    {
        public String  R_Reason;
        public String  R_Requestor;
        public String  R_CompanyCode;
        public String  RID;
        public String  SBU;
        public String  CurrencyIsoCode;
        public String  Id;
        public String  Name;



    }
    RevisionsModel _RevisionsModel = new RevisionsModel();
    ArrayList<RevisionsModel> _RevisionsModelList = new ArrayList<RevisionsModel>();

    public class GIAMSAdapterModel
    {


        /**
         * Business Id field of the record (the AFE, Capex, note or revision Id column), passed to
         * the detail screen as selectedId.
         */
        public String  selectedId;
        /**
         * Record Name. Value2 also starts as the Name, but every kind overwrites it with its
         * company code.
         */
        public String  Value1;
        public String  Value2;
        /**
         * Amount shown in the row: currency code plus a grouped whole-number amount, or 0 when the
         * kind has no amount column.
         */
        public String  Value3;
        /**
         * Salesforce record Id; on click it is used to find the matching work item.
         */
        public String  SelectedPID;

        public String  Currency;

    }
    GIAMSAdapterModel _GIAMSAdapterModel = new GIAMSAdapterModel();
    ArrayList<GIAMSAdapterModel> _GIAMSAdapterModelList = new ArrayList<GIAMSAdapterModel>();

    /**
     * Quoted, comma-separated Id list built for the detail query's IN clause.
     */
    String list="";
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets_list);
        // The REST client comes from MainActivity. Without it the session is logged out and
        // MainActivity is started again, and the return stops before extras or views are touched.
        client = MainActivity.client;
        if (client == null) {
            SalesforceSDKManager.getInstance().logout(this);
            finish();
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            return;
        }


        Bundle extras = getIntent().getExtras();
        // GIAMS and app come from the launching Intent; app is the object name queried in All
        // mode.
        GIAMS = extras.getString("GIAMS");
        app = extras.getString("app");

        getSupportActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        // Create a new ActionBar.LayoutParams for aligning in center
        android.app.ActionBar.LayoutParams params = new android.app.ActionBar.LayoutParams(
                android.app.ActionBar.LayoutParams.MATCH_PARENT,
                android.app.ActionBar.LayoutParams.MATCH_PARENT);

        // Set the Gravity to center
        params.gravity = Gravity.CENTER ;

        LinearLayout Back = findViewById(R.id.Back);
        final TextView title = findViewById(R.id.title);
        TextView BackButton = findViewById(R.id.BackButton);
        BackButton.setText("GIAMS");
        title.setText(GIAMSActivity.title);
        final TextView segueItem = findViewById(R.id.segue);
        // The label shows the mode it switches to. Tapping History switches to All and relabels
        // the button Pending, and the reverse. A progress dialog is shown first because the query
        // chain cancels it when it ends.
        segueItem.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getApplicationContext(),"Fetching Data From Server..",Toast.LENGTH_SHORT).show();
                        progress = ProgressDialog.show(GIAMSListActivity.this, "Loading..",
                                "Please Wait while loading...");
                        if(segueItem.getText().equals("History")) {
                            title.setText("All");
                            segueItem.setText("Pending");
                            segue="All";
                            ReloadData();
                        }else {
                            title.setText("Pending");
                            segueItem.setText("History");
                            segue="Pending";
                            ReloadData();
                        }

                    }
                }
        );


        Back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GIAMSListActivity.this.finish();
                    }
                }
        );
        __GIAMSListview = findViewById(R.id.ItTicketsListview);
        NoPendingRequestsLabel = findViewById(R.id.NoPendingRequests);

        // Shown before the first load; each ending of the chain (empty result, error, or rows
        // bound) cancels it.
        progress = ProgressDialog.show(GIAMSListActivity.this, "Loading..",
                "Please Wait while loading...");
        // Bound to the still-empty row list so the list view has an adapter before the
        // asynchronous load finishes.
        _GIAMSCustomAdapter = new GIAMSCustomAdapter(getApplicationContext(),_GIAMSAdapterModelList);
        __GIAMSListview.setAdapter(_GIAMSCustomAdapter);


        __GIAMSListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Request code 1 is the one onActivityResult handles when the detail screen
                // returns.
                intent = new Intent(GIAMSListActivity.this, GIAMSDetailsActivity.class);
                intent.putExtra("selectedId",_GIAMSAdapterModelList.get(position).selectedId);
                intent.putExtra("segue",segue);
                if(segue.equals("All")){
                    intent.putExtra("PID",_GIAMSModelList.get(position).ProcessInstanceWorkItemId);
                }else{
                    // In Pending mode the work items are scanned for the one whose target record
                    // equals the tapped row's record Id. If several match, the last wins; if none
                    // match, no PID extra is added.
                    for(int i=0;i<_GIAMSModelList.size();i++) {
                        if(_GIAMSModelList.get(i).ProcessInstanceTargetObjectId.equals(_GIAMSAdapterModelList.get(position).SelectedPID)){
                            intent.putExtra("PID",_GIAMSModelList.get(i).ProcessInstanceWorkItemId);
                        }
                    }
                }
                intent.putExtra("CurrencyType",_GIAMSAdapterModelList.get(position).Currency);
                startActivityForResult(intent,1);

            }
            }
        );
        ReloadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen are handled. In Pending mode the list is reloaded
        // whatever the result code; in All mode only NavigationFromSegue is cleared.
        if (requestCode == 1) {
            if(segue.equals("Pending")) {
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK the ErrorMessage extra is dereferenced, so it must be present.
                    // A non-empty error shows the alert; otherwise an "Approved" result opens
                    // ThankYouPopUp.
                    String Result = data.getStringExtra("keyName");
                    String Error = data.getStringExtra("ErrorMessage");
                    if (!Error.equals("")) {
                        PopupAlert(Error);
                    } else {
                        if (Result.equals("Approved")) {
                            startActivity(new Intent(this, ThankYouPopUp.class));
                        }
                    }
                }
                // A new dialog covers the reload and is cancelled when the query chain ends.
                progress = ProgressDialog.show(GIAMSListActivity.this, "Loading..", "Please Wait while loading...");
                ReloadData();
            }else {
                NavigationFromSegue="";
            }
        }
    }

    /**
     * Shows the error text in a modal dialog; Confirm only dismisses it.
     */
    private void PopupAlert(String Error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Some thing went wrong")
                .setMessage(Error) // message content
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // this is executed when the Confirm button is pressed
                    }
                })

                .show();
    }




    /**
     * Starts the two-step load by setting SOQL to the Id query for the current segue and sending
     * it. Pending selects the current user's pending work items with their target record Ids; All
     * selects every Id of the object named by app. It relies on steps already being 1.
     */
    public void ReloadData(){
        try {

                if(segue=="Pending") {
                    SOQL = "SELECT ProcessInstanceWorkItem.Id, ProcessInstance.TargetObjectId  FROM ProcessInstanceWorkItem WHERE ProcessInstance.Status = 'Pending' AND ActorId = '" + client.getClientInfo().userId + "'  ORDER BY  systemmodstamp";
                }else if(segue=="All"){
                    SOQL = "SELECT Id from "  + app + " ORDER BY  systemmodstamp";
                }
            SendSOQLRequest();
        } catch (UnsupportedEncodingException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Sends whatever SOQL holds as an asynchronous query. The one callback serves both steps of
     * the chain and uses steps to decide which reader gets the records.
     */
    private void SendSOQLRequest() throws UnsupportedEncodingException {

        RestRequest restRequest = RestRequest.getRequestForQuery( ApiVersionStrings.getVersionNumber(this), SOQL);
        client.sendAsync(restRequest, new RestClient.AsyncRequestCallback () {

            @Override
            public void onSuccess(RestRequest request, final RestResponse result) {
                result.consumeQuietly(); // consume before going back to main thread
                // JSON parsing and all list and view updates run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override

                    public void run() {
                        try {
                            JSONObject records = result.asJSONObject();
                            JSONArray response = records.getJSONArray("records");

                            if (response != null && response.length() > 0) {
                                // steps moves to 2 before the first reader runs, because that
                                // reader sends the detail query and its response must reach the
                                // second reader. After the detail response it returns to 1.
                                if(steps==1) {
                                    steps = 2;
                                    ReadDataFromFirstJsonRequest(response);
                                }else{
                                    steps = 1;
                                    ReadDataFromSecondJsonRequest(response);
                                }
                            }else{

                                // An empty result at either step ends the chain. steps is reset,
                                // the rows are cleared, the empty label is shown and a fresh
                                // adapter is bound.
                                steps = 1;
                                _GIAMSAdapterModelList.clear();

                                NoPendingRequestsLabel.setVisibility(View.VISIBLE);
                                // In Pending mode the dashboard counter for this kind is set to
                                // the record count, which is 0 here.
                                if(segue=="Pending") {

                                    if(GIAMS.equals("AFE")) {
                                        DashBoardActivity.AFECount = response.length();
                                    }else if(GIAMS.equals("Capex")) {
                                        DashBoardActivity.CapexCount = response.length();
                                    }else if(GIAMS.equals("Notes")) {
                                        DashBoardActivity.INCount = response.length();
                                    }else if(GIAMS.equals("Revisions")) {
                                        DashBoardActivity.RCount = response.length();
                                    }
                                }
                                _GIAMSCustomAdapter = new GIAMSCustomAdapter(getApplicationContext(),_GIAMSAdapterModelList);
                                __GIAMSListview.setAdapter(_GIAMSCustomAdapter);
                                progress.cancel();
                            }

                        } catch (Exception e) {
                            // A parse failure goes through the same onError path, which also
                            // resets steps and cancels the dialog.
                            onError(e);
                            progress.cancel();
                        }
                    }
                });
            }
            @Override
            public void onError(Exception exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "No Pending Requests..", Toast.LENGTH_SHORT).show();
                        progress.cancel();
                        steps = 1;
                    }

                });

            }
        });
    }

    /**
     * Turns the Id query's records into GIAMSModel entries and, when any were read, builds and
     * sends the detail query for the current kind. A row whose JSON lacks the expected keys is
     * skipped, because the add follows the reads inside the try.
     */
    public void ReadDataFromFirstJsonRequest(JSONArray response){

        _GIAMSModelList.clear();
        int len = response.length();
        list = new String();
        for (int i = 0; i < len; i++) {
            try {

                if(segue=="All") {
                    // All-mode rows carry only Id, which is the record Id itself.
                    _GIAMSModel.ProcessInstanceTargetObjectId = response.getJSONObject(i).getString("Id");
                }else if(segue=="Pending") {
                    // Pending rows are work items: their own Id is the work item, and the nested
                    // ProcessInstance.TargetObjectId is the record.
                    _GIAMSModel.ProcessInstanceWorkItemId = response.getJSONObject(i).getString("Id");
                    _GIAMSModel.ProcessInstanceTargetObjectId = response.getJSONObject(i).getJSONObject("ProcessInstance").getString("TargetObjectId");

                }
                _GIAMSModelList.add(_GIAMSModel);
                _GIAMSModel = new GIAMSModel();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if(_GIAMSModelList !=null && _GIAMSModelList.size()>0){

            int Len=_GIAMSModelList.size();
            for(int i=0;i<Len;i++){
                // Each Id is quoted and followed by a comma, then the last comma is cut off. For
                // Ids a1 and b2 this gives 'a1','b2', then 'a1','b2'.
                list=list+"'"+_GIAMSModelList.get(i).ProcessInstanceTargetObjectId+"',";
            }

            list=list.substring(0,list.length()-1);

            // Each kind queries its own object and columns, plus Name, SBU and CurrencyIsoCode,
            // which the second reader reads for every row. NameForSegue records the kind's
            // business Id field.
            if(GIAMS.equals("AFE")) {
                NameForSegue = AFEID;
                SOQL = "SELECT  Id, "+Name+", " + AFEID + ", " + CompanyCode + "," + AEDCAPEX+ " , "+SBU+", CurrencyIsoCode FROM AFE__c  where AFE__c.Id in (" + list + ")";
            }else if(GIAMS.equals("Capex")){
                NameForSegue = CapexID;
                SOQL = "SELECT  Id, "+Name+", "+ CapexID+", "+CapexCompanyCode+","+ CapexAED+","+CapexDescription+" , "+SBU+" , CurrencyIsoCode FROM Capex__c where Capex__c.Id in ( "+ list+")";
            }else if(GIAMS.equals("Notes")){
                NameForSegue = Note_ID;
                SOQL = "SELECT  Id, "+Name+", "+ Note_ID+","+Note_Amount+","+Note_CompanyCode+","+Note_Description+" , "+SBU+" , CurrencyIsoCode FROM Internal_Note__c where Internal_Note__c.Id in ( "+ list+")";
            }else if(GIAMS.equals("Revisions")){
                NameForSegue = RID;
                SOQL = "SELECT  Id, "+Name+","+ RID+","+R_Requestor+","+R_CompanyCode+","+R_Reason+","+SBU+",CurrencyIsoCode FROM Revision__c where Revision__c.Id in ("+ list+")";
            }

            try {
                // The detail request reuses the shared callback, where steps is now 2.
                SendSOQLRequest();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

    }
    /**
     * Builds the list rows from the detail query. Fields common to all kinds are written into
     * every scratch model at once; then the kind's own fields are read and its model list gets the
     * entry. Each amount is formatted, the rows are reversed and a new adapter replaces the old
     * one.
     */
    public void ReadDataFromSecondJsonRequest(JSONArray response){

        try {
            _AFEModelList.clear();
            _CapexModelList.clear();
            _NotesModelList.clear();
            _RevisionsModelList.clear();
            _GIAMSAdapterModelList.clear();

            int len = response.length();
            for (int i = 0; i < len; i++) {

                // Value2 starts as the Name, but each kind overwrites it with its company code
                // below. SelectedPID gets the record Id that item clicks match against work items.
                _GIAMSAdapterModel.Value1 = _GIAMSAdapterModel.Value2 = _AFEModel.Name = _CapexModel.Name = _NotesModel.Name = _RevisionsModel.Name = response.getJSONObject(i).getString(Name);
                _GIAMSAdapterModel.SelectedPID = _AFEModel.Id = _CapexModel.Id = _NotesModel.Id = _RevisionsModel.Id = response.getJSONObject(i).getString("Id");
                _AFEModel.SBU = _CapexModel.SBU = _NotesModel.SBU = _RevisionsModel.SBU = response.getJSONObject(i).getString(SBU);
                _GIAMSAdapterModel.Currency = _AFEModel.CurrencyIsoCode = _CapexModel.CurrencyIsoCode = _NotesModel.CurrencyIsoCode = _RevisionsModel.CurrencyIsoCode = response.getJSONObject(i).getString("CurrencyIsoCode");
                NavigationFromSegue="";
                if(GIAMS.equals("AFE")) {

                    _GIAMSAdapterModel.Value3 = _AFEModel.AEDCAPEX = response.getJSONObject(i).getString(AEDCAPEX);

                    _GIAMSAdapterModel.selectedId = _AFEModel.AFEID = response.getJSONObject(i).getString(AFEID);
                    _GIAMSAdapterModel.Value2 = _AFEModel.CompanyCode = response.getJSONObject(i).getString(CompanyCode);
                    // In Pending mode the kind's dashboard counter is set to the number of records
                    // returned.
                    if (segue == "Pending") {
                        DashBoardActivity.AFECount = response.length();
                    }
                    _AFEModelList.add(_AFEModel);
                    _AFEModel = new AFEModel();
                }else if(GIAMS.equals("Capex")) {

                    _GIAMSAdapterModel.Value3 = _CapexModel.CapexAED = response.getJSONObject(i).getString(CapexAED);
                    _CapexModel.CapexDescription = response.getJSONObject(i).getString(CapexDescription);
                    _GIAMSAdapterModel.Value2 = _CapexModel.CapexCompanyCode = response.getJSONObject(i).getString(CapexCompanyCode);
                    _GIAMSAdapterModel.selectedId = _CapexModel.CapexID = response.getJSONObject(i).getString(CapexID);

                    _CapexModelList.add(_CapexModel);
                    _CapexModel = new CapexModel();
                    if (segue == "Pending") {
                        DashBoardActivity.CapexCount = response.length();
                    }
                }else if(GIAMS.equals("Notes")) {
                    _GIAMSAdapterModel.selectedId = _NotesModel.Note_ID = response.getJSONObject(i).getString(Note_ID);
                    _GIAMSAdapterModel.Value2 = _NotesModel.Note_CompanyCode = response.getJSONObject(i).getString(Note_CompanyCode);
                    _NotesModel.Note_Description = response.getJSONObject(i).getString(Note_Description);
                    _GIAMSAdapterModel.Value3 = _NotesModel.Note_Amount = response.getJSONObject(i).getString(Note_Amount);
                    _NotesModelList.add(_NotesModel);
                    _NotesModel = new NotesModel();
                    if (segue == "Pending") {
                        DashBoardActivity.INCount = response.length();
                    }
                }else if(GIAMS.equals("Revisions")) {
                    _RevisionsModel.R_Reason = response.getJSONObject(i).getString(R_Reason);
                    _RevisionsModel.R_Requestor = response.getJSONObject(i).getString(R_Requestor);
                    _GIAMSAdapterModel.Value2 = _RevisionsModel.R_CompanyCode = response.getJSONObject(i).getString(R_CompanyCode);
                    _GIAMSAdapterModel.selectedId = _RevisionsModel.RID = response.getJSONObject(i).getString(RID);

                    _RevisionsModelList.add(_RevisionsModel);
                    _RevisionsModel = new RevisionsModel();
                    if (segue == "Pending") {
                        DashBoardActivity.RCount = response.length();
                    }
                    // NavigationFromSegue is cleared at the start of each row and set here, so it
                    // ends as "Revisions" only for Revisions lists.
                    NavigationFromSegue = "Revisions";
                }

                // Revisions never set Value3, and org.json returns the text "null" for a JSON
                // null, so both cases fall back to 0.
                if (_GIAMSAdapterModel.Value3 == null || _GIAMSAdapterModel.Value3.isEmpty() || _GIAMSAdapterModel.Value3.equals("null")) {

                    _GIAMSAdapterModel.Value3 = "0";
                }
                // The amount is formatted with grouping and two decimals, then the last three
                // characters (separator and cents) are cut and the currency code is prefixed. For
                // example, 1234567.891 becomes 1,234,567.89, then 1,234,567, then EUR 1,234,567
                // for currency EUR. The cents are dropped, not rounded into the whole part.
                double amount = Double.parseDouble(_GIAMSAdapterModel.Value3);
                _GIAMSAdapterModel.Value3 = String.format("%,.2f", amount);
                _GIAMSAdapterModel.Value3 = _GIAMSAdapterModel.Value3.substring(0, _GIAMSAdapterModel.Value3.length() - 3);
                _GIAMSAdapterModel.Value3 = _GIAMSAdapterModel.Currency+" "+_GIAMSAdapterModel.Value3;

                _GIAMSAdapterModelList.add(_GIAMSAdapterModel);
                _GIAMSAdapterModel = new GIAMSAdapterModel();
            }
            // Rows are shown in the reverse of the order the detail query returned them.
            Collections.reverse(_GIAMSAdapterModelList);
            NoPendingRequestsLabel.setVisibility(View.GONE);
            _GIAMSCustomAdapter = new GIAMSCustomAdapter(getApplicationContext(),_GIAMSAdapterModelList);
            __GIAMSListview.setAdapter(_GIAMSCustomAdapter);
            progress.cancel();

        }catch (JSONException e){
            e.printStackTrace();
            // The dialog is still cancelled after a JSON error, so the screen is not left behind
            // the progress dialog.
            progress.cancel();
        }
        
    }

}
