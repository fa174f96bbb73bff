/*
 * Shows one approval record of the kind held in GIAMSActivity.GIAMS (AFE, Capex, Notes or
 * Revisions) and lets the user approve or reject it. onCreate builds two SOQL queries for the
 * selected ID. The reply to the main query fills the screen through ReadDataFromJsonRequest, which
 * then sends the second query for the executive summary and group recommendations shown behind the
 * star button. The flags IsSOQL_GROUP and isApprove steer the one shared callback in
 * SendSOQLRequest between the two query replies and the approval reply. Approve or Reject opens
 * CommentAlert, whose comment is posted to the approvals resource, and the outcome goes back to
 * the caller through setResult before the activity finishes.
 */
package com.elredor.android;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ApiVersionStrings;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.UnsupportedEncodingException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all view references and request state as fields, because the asynchronous REST callbacks
 * and onActivityResult run after onCreate has returned and still need them.
 */
public class GIAMSDetailsActivity extends AppCompatActivity {


   /**
    * Field API names for the AFE query. Each string is pasted into a SELECT list in onCreate and
    * used again as a JSON key in ReadDataFromJsonRequest, so both uses must match or getString
    * throws JSONException for the missing key.
    */
   String Name="Name",RID ="Revision_ID__c",AFEID = "AFE_ID__c",status ="Status__c",Brand = "Brand__c";
   String Owner = "Owner",AFEType = "Type__c",CompanyCode = "Company_Code_Name__c",BusinessInitiator = "Business_Initiator__c";
  String BudgetDescription = "Budget_Description__c";

    String OpexAmount = "OPEX_Amount__c",AEDCAPEX="Amount__c",AFECapital = "Original_Working_Capital__c",AEDAFE="Original_AFE_Total_Amount__c";
    String AFEIntro="Introduction_Background__c",country="Country__c",division="Division__c",startDate="Original_Proposed_Start_Date__c";
    String endDate="Proposed_Completion_Date__c",CapexID = "Capex_ID__c",CapexCompanyCode ="Co_Code_Co_Name__c",CapexAED="Amount_of_this_Capex__c";
    String CapexDescription ="Capex_Overview__c",Capex_Budgeted = "Budgeted_Amount__c",Capex_Utilised = "Amount_Utilised__c",Capex_Type = "Capex_Type__c";
    /**
     * Field names for Notes (Internal_Note__c). Note_Amount and AEDCAPEX hold the same name,
     * Amount__c, but each is read from a different object.
     */
    String Note_ID = "Internal_Note_ID__c",Note_CompanyCode ="Company_Code_Name_del__c",Note_Amount ="Amount__c",Note_Description ="Introduction_Background__c";
    String Note_Type = "Internal_Note_Type__c" ,R_CompanyCode ="Company_Code_Name__c" ,R_Reason = "Reason_for__c";
    String R_This_Capex_Original_Amount ="Original_Amount_of_this_Capex__c" ,R_Capex_Additional_Amount = "Additional_Capex_Amount__c",R_Related_Capex = "Related_Capex__c";
    /**
     * R_AFE_Original_Amount1, R_Original_Capex_Amount1 and R_AFE_Original_Working_Capital decide
     * the display form of a revision: when all three are blank, ReadDataFromJsonRequest shows it
     * in capex form.
     */
    String R_Requestor = "Requestor_Name__c" ,R_AFE_Original_Amount1 = "AFE_Original_Amount1__c" ,R_Original_Capex_Amount1 = "Original_Capex_Amount1__c",R_AFE_Original_Working_Capital = "AFE_Original_Working_Capital__c";
    /**
     * When all three of R_New_Capex, R_New_Capital and R_New_Total_AFE are blank, a revision in
     * AFE form hides the Capexlayout section.
     */
    String R_New_Capex = "Capex_Amount__c",R_New_Capital = "Working_Capital__c",R_New_Total_AFE="AFE_Total_Amount__c",R_AFE="AFE__c",R_Country ="Country1__c",R_Type = "Type1__c";



    /**
     * Extra Capex fields, displayed only when the record type name is Budget Link capex.
     */
    String CapexSpendType="Spend_Type__c",CapexProcurement="Procurement__c",CapexAdvanceToPaid="Advance_to_be_paid__c",CapexVATCharge="VAT_Charge_code__c";
    String CapexTotalApproved="Total_Approved_Capex_Amount__c",CapexTotalUnUtilised="Total_Unutilised_Capex_Amount__c";
  /**
   * Both hold the relationship path RecordType.name used in the SELECT lists. The reply nests it
   * as a RecordType object, read back with getJSONObject("RecordType").getString("Name").
   */
  String  CapexBudgetLink="RecordType.name", RecordType="RecordType.name";

    /**
     * Real Estate AFE fields. Variations is read as a boolean and displayed as Yes or No; the
     * others are displayed as text after a caption.
     */
    String Variations = "Variations__c",VendorName="Vendor_Name__c",VendorCode ="Vendor_Code__c",BudgetBalanceAvailable="Budget_Balance_Available__c",
            CostCenter="Cost_center__c";
/**
 * Fields of the second query, whose values feed the popup opened by the star button.
 */
String ESummary= "Executive_Summary__c",GRecommend="Group_Recommendations__c";

    String  currency ="";
    boolean hideButtons = false;
    String pendingWith ="Pending_With__c";
    /**
     * Request state filled in onCreate. SOQL is the main record query, SOQL_GROUP the follow-up
     * query sent from ReadDataFromJsonRequest, GIAMS the record kind, selectedAFE the record ID
     * from the selectedId extra, CurrencyType the prefix CurrencyConverter puts before amounts,
     * and PID the contextId of the approval request.
     */
    String SOQL = "",SOQL_GROUP="", GIAMS =  "" ,selectedAFE  = "",CurrencyType="" ,ID ="" , PID ="",UserID = "",execSummaryText = "",groupRecommendText="";
   Button star ;
    WebView WebDescription, BudgetDescriptionWebView , ProjectBenfits,CapexandFinancialReturns,ConclusionDescription;
    LinearLayout weblayouts,AFE_Layout,Capexlayout,ProjectBenfitsLayout,CapexFinancialReturnslayout,Conclusionlayout,BusinessInitiatorLayout,BudgetDescriptionLayout;
    TextView ApprovedByLabel,CompanyName,CompanyCodeLabel,AfeTypeLabel,CountryLabel,TypeOfLabel,BudgetedLabel,SBULabel,startdateLabel,_CreatedDate,_CreatedBy;
    TextView OpexAmountLabel,Capexamount,AFETotalAmountLabel,TotalAFELabel,NewCapitalLabel,NewCapexLabel,WorkingCapitalLabel,AFETotalAmount,CapexAmountLabel,ProjectBenfitsLabel,WorkingCapital,BusinessInitiatorLabel ,AdvanceToPaid;
    TableRow AFETotalAmountCell,WorkingCapitalCell,OpexAmountLayout;



    String segue="";

    TextView RealStateVariations,RealStateVendorName,RealStateVendorCode,RealStateBudgetBalanceAvailable,RealStateCostCenter;


   /**
    * Set to Approve or Reject by the button pressed, then pasted as actionType into the approval
    * JSON when CommentAlert returns.
    */
   public String  ApproveStatus = "";
    /**
     * Authenticated client taken from MainActivity.client; every request in this activity goes
     * through it.
     */
    RestClient client;
    RestRequest restRequest;
    /**
     * Shared by the query chain and the approval post. Each show replaces the reference, and the
     * callbacks cancel whichever dialog it points to at that moment.
     */
    ProgressDialog progress;

    /**
     * Rich-text fields loaded into the WebViews as HTML; each record kind reads its own set of
     * these names.
     */
    String Conclusion="Conclusion_Recommendations__c";
    String FinancialReturns= "Capex_and_Financial_Returns__c";
    String ProjectBenefit="Project_Benefit__c";
    String KeyHighlights =  "Proposal_Key_Highlights__c";
    String RConclusion="Conclusion_Recommendation__c";
    String RFinancial_Returns = "Capex_Financial_Returns__c";

    String INConclusion="Conclusion_Recommendation__c";
    String INFinancials= "Financials__c";
    String INProposal="Proposal__c";
    /**
     * Categorization__c is displayed in BudgetedLabel for AFE records.
     */
    String Budgeted="Categorization__c";
    String TypeOf="Type_of__c";
    String SBU = "SBU__c";
    /**
     * Selected by all four main queries and displayed as Approved By, or hidden when blank.
     */
    String PreviousApprovedBy = "Previous_Approver__c";
    /**
     * False while the main query is pending and true while the group query is pending. Both
     * replies come through the same callback, so the success handler flips this flag to tell them
     * apart.
     */
    boolean IsSOQL_GROUP =  false;

TextView TotalBudget,Procurment,SpendType,TotalUnutilised,VATCharge;
Button GiamsReject,GiamsUpprove;

/**
 * Filled from the group query reply and handed to Giams_popupActivity when the star is tapped.
 */
String ExecutiveSummary="",GroupRecommendations="";
    /**
     * Approval request body built in onActivityResult and passed to SendSOQLRequest.
     */
    String json = "";

    /**
     * True only between building the approval body and receiving its reply. It makes
     * SendSOQLRequest post to the approvals resource instead of running a query, and it makes the
     * callback parse an approval result. The success callback clears it.
     */
    boolean isApprove = false;

    /**
     * Requires the launching intent to carry the extras selectedId, CurrencyType, segue and PID,
     * and reads GIAMSActivity.GIAMS and MainActivity.client as static state. It wires the views
     * and buttons, builds both queries and starts the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giamsdetails);

        Bundle IntentParams = getIntent().getExtras();
            selectedAFE =   IntentParams.getString("selectedId");
            CurrencyType =  IntentParams.getString("CurrencyType");
            segue  =  IntentParams.getString("segue");
            PID = IntentParams.getString("PID");


        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.giams_custom_actionbar);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        //Click events for Action Bar
        LinearLayout backButton = findViewById(R.id.Back);
        TextView header = findViewById(R.id.title);
        // The header shows the record ID passed as selectedId, and the back label shows the list
        // title kept in GIAMSActivity.title.
        header.setText(selectedAFE);

        TextView Headertitle = findViewById(R.id.BackButton);
        Headertitle.setText(GIAMSActivity.title);




          star = findViewById(R.id.star);
        // The star stays hidden until the group query reply arrives, and the callback shows it
        // there.
        star.setVisibility(View.GONE);


        // Passes the two summary texts as extras; they hold empty strings until the group reply
        // fills them.
        star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(GIAMSDetailsActivity.this,Giams_popupActivity.class);
                i.putExtra("ExecutiveSummary",ExecutiveSummary);
                i.putExtra("GroupRecommendations",GroupRecommendations);
                startActivity(i);
            }
        });


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here without setResult returns RESULT_CANCELED to the caller.
                GIAMSDetailsActivity.this.finish();
            }
        });



        // The record kind is copied once from static state. The query builder below and
        // ReadDataFromJsonRequest both branch on this copy, comparing it exactly against AFE,
        // Capex, Notes or Revisions.
        GIAMS = GIAMSActivity.GIAMS;

        client = MainActivity.client;
        // No request can be made without a client, so the user is logged out and sent back to
        // MainActivity. The return stops onCreate before any view lookup or query runs.
        if (client == null) {
            SalesforceSDKManager.getInstance().logout(this);
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }

        ScrollView scrollView = findViewById(R.id.mainScrollView);
        // Starts the page scrolled to the top.
        scrollView.smoothScrollTo(0,0);


        CompanyName = findViewById(R.id.Name);
        CompanyCodeLabel = findViewById(R.id.CompanyCode);
        AfeTypeLabel = findViewById(R.id.AfeType);
        CountryLabel = findViewById(R.id.Country) ;

        startdateLabel = findViewById(R.id.startdate);



        _CreatedDate = findViewById(R.id.CreatedDate);
        _CreatedBy = findViewById(R.id.CreatedBy);

        NewCapexLabel = findViewById(R.id.NewCapex);
        NewCapitalLabel = findViewById(R.id.NewCapital);
        TotalAFELabel = findViewById(R.id.TotalAFE);

        Capexamount =   findViewById(R.id.Capexamount);
        WorkingCapital =   findViewById(R.id.WorkingCapital);
        AFETotalAmount=  findViewById(R.id.AFETotalAmount);

        OpexAmountLabel = findViewById(R.id.OpexAmount);
        BusinessInitiatorLabel =findViewById(R.id.BusinessInitiator);
       WorkingCapitalLabel = findViewById(R.id.WorkingCapitalLabel);
        AFETotalAmountLabel = findViewById(R.id.AFETotalAmountLabel);
        CapexAmountLabel = findViewById(R.id.CapexAmountLabel);
        ProjectBenfitsLabel = findViewById(R.id.ProjectBenfitsLabel);
        SBULabel = findViewById(R.id.SBU);
        BudgetedLabel = findViewById(R.id.Budgeted);
        TypeOfLabel = findViewById(R.id.TypeOf);
        ApprovedByLabel= findViewById(R.id.ApprovedBy);
        RealStateVariations = findViewById(R.id.Variations);
        RealStateVendorName = findViewById(R.id.VendorName);
        RealStateVendorCode = findViewById(R.id.VendorCode);
        RealStateBudgetBalanceAvailable = findViewById(R.id.BudgetBalanceAvailable);
        RealStateCostCenter = findViewById(R.id.CostCenter);



        AFE_Layout = findViewById(R.id.AFE_Layout);
        Capexlayout = findViewById(R.id.Capexlayout);
        ProjectBenfitsLayout = findViewById(R.id.ProjectBenfitsLayout);
        CapexFinancialReturnslayout = findViewById(R.id.CapexFinancialReturnslayout);
        Conclusionlayout = findViewById(R.id.Conclusionlayout);
        BusinessInitiatorLayout = findViewById(R.id.BusinessInitiator_layout);
        weblayouts = findViewById(R.id.weblayouts);
        BudgetDescriptionLayout = findViewById(R.id.budgetDescriptionLayout);

        // Each WebView displays one rich-text field as HTML with smaller text. The vertical scroll
        // bar is set twice and the last call wins, so it ends disabled.
        WebDescription = findViewById(R.id.web);
        WebDescription.setVerticalScrollBarEnabled(false);
        WebDescription.setHorizontalScrollBarEnabled(false);
        WebDescription.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        WebDescription.setVerticalScrollBarEnabled(false);


       BudgetDescriptionWebView = findViewById(R.id.budgetDescriptionWebView);
        BudgetDescriptionWebView.setVerticalScrollBarEnabled(false);
        BudgetDescriptionWebView.setHorizontalScrollBarEnabled(false);
        BudgetDescriptionWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        BudgetDescriptionWebView.setVerticalScrollBarEnabled(false);


        // For this WebView and the next two, the horizontal bar stays enabled while the last call
        // disables the vertical one.
        ProjectBenfits = findViewById(R.id.ProjectBenfits);
        ProjectBenfits.setVerticalScrollBarEnabled(true);
        ProjectBenfits.setHorizontalScrollBarEnabled(true);
        ProjectBenfits.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        ProjectBenfits.setVerticalScrollBarEnabled(false);


        CapexandFinancialReturns = findViewById(R.id.CapexandFinancialReturns);
        CapexandFinancialReturns.setVerticalScrollBarEnabled(true);
        CapexandFinancialReturns.setHorizontalScrollBarEnabled(true);
        CapexandFinancialReturns.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        CapexandFinancialReturns.setVerticalScrollBarEnabled(false);

        ConclusionDescription = findViewById(R.id.Conclusion);
        ConclusionDescription.setVerticalScrollBarEnabled(true);
        ConclusionDescription.setHorizontalScrollBarEnabled(true);
        ConclusionDescription.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        ConclusionDescription.setVerticalScrollBarEnabled(false);


        // Table cells and rows that the Notes branch hides, since a note carries a single amount.
        AFETotalAmountCell = findViewById(R.id.AFETotalAmountCell);
        WorkingCapitalCell =  findViewById(R.id.WorkingCapitalCell);
        OpexAmountLayout = findViewById(R.id.OpexAmountLayout);


        SpendType =  findViewById(R.id.spendType);
        Procurment =  findViewById(R.id.procurement);
        AdvanceToPaid =  findViewById(R.id.advanceToPaid);
        TotalBudget =  findViewById(R.id.totalBudget);
        TotalUnutilised =  findViewById(R.id.totalUnUtilized);
        VATCharge =  findViewById(R.id.vatCharge);

        // The six Budget Link capex lines start hidden. Only a Capex record whose RecordType name
        // is Budget Link capex makes them visible.
        SpendType.setVisibility(View.GONE);
        Procurment.setVisibility(View.GONE);
        AdvanceToPaid.setVisibility(View.GONE);
        TotalBudget.setVisibility(View.GONE);
        TotalUnutilised.setVisibility(View.GONE);
        VATCharge.setVisibility(View.GONE);

        GiamsReject =  findViewById(R.id.GiamsReject);
        GiamsUpprove =  findViewById(R.id.GiamsApprove);

        // When opened with segue All the record is view-only, so both decision buttons are hidden.
        // segue must be non-null here, because equals is called on it.
        if(segue.equals("All")){
            GiamsUpprove.setVisibility(View.GONE);
            GiamsReject.setVisibility(View.GONE);
        }




        // Both buttons open CommentAlert with request code 2 and differ only in ApproveStatus,
        // which onActivityResult reads when the comment comes back.
        GiamsUpprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveStatus = "Approve";
                Intent i = new Intent(GIAMSDetailsActivity.this, CommentAlert.class);
                GIAMSDetailsActivity.this.startActivityForResult(i,2);

            }
        });
        GiamsReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApproveStatus = "Reject";
                Intent i = new Intent(GIAMSDetailsActivity.this, CommentAlert.class);
                GIAMSDetailsActivity.this.startActivityForResult(i,2);

            }
        });


        // The dialog stays up through the main query. ReadDataFromJsonRequest cancels it after
        // queuing the group query, and the callbacks cancel it on an empty, failed or non-200
        // reply.
        progress = ProgressDialog.show(GIAMSDetailsActivity.this, "Loading..", "Please Wait while loading...");
        if(GIAMS.equals("AFE"))
        {

            // AFE query. Every query selects Owner.Name and CreatedDate, because
            // ReadDataFromJsonRequest reads both after its per-kind branch. selectedAFE goes
            // through EscapeSOQL because it sits inside a quoted literal.
            SOQL ="SELECT Id ,Owner.Name , CreatedDate , "+Name+", "+startDate+", "+endDate+","
                    +"  " +CompanyCode+","+AEDCAPEX+","+Brand+", "+AFEType+", "+AFECapital+","+AEDAFE+","
                +AFEIntro+","+country+","+division+","
                +Conclusion+","+FinancialReturns+","+KeyHighlights+","+ProjectBenefit+"," +
                    ""+BusinessInitiator+","+BudgetDescription+","+OpexAmount+","+SBU+","+Budgeted+","+
                     TypeOf+","+ PreviousApprovedBy+","+Variations+","+VendorName+","+BudgetBalanceAvailable+","+
                    VendorCode+","+CostCenter+","+
                    RecordType
                        +"  FROM AFE__c where "+AFEID+"= '"+EscapeSOQL(selectedAFE)+"'";

            // The follow-up query selects the two summary fields of the same record, filtered the
            // same way.
            SOQL_GROUP =  "SELECT "+GRecommend+","+ESummary +" FROM AFE__c where "+AFEID+" = '"+EscapeSOQL(selectedAFE)+"'";

        }
        else if(GIAMS.equals("Capex"))
        {


            // Capex query, filtered on Capex_ID__c. CapexBudgetLink adds the record type name that
            // selects the Budget Link capex extras.
            SOQL ="SELECT  Id ," +"Owner.Name , CreatedDate , "+" "+Name+", "+CapexID+", "+CapexCompanyCode+","+CapexAED+","
                    +CapexDescription+","+country+", "+Capex_Budgeted+","+Capex_Utilised+", "+
                    Capex_Type+","+ PreviousApprovedBy+"," +CapexSpendType+","+CapexProcurement+","+CapexAdvanceToPaid+","+CapexVATCharge+","+
                    CapexTotalApproved+","+CapexTotalUnUtilised+","+CapexBudgetLink
                    +"  FROM Capex__c where "+CapexID+" = '"+EscapeSOQL(selectedAFE)+"'";



            SOQL_GROUP =  "SELECT  "+GRecommend+","+ESummary+" FROM Capex__c where "+CapexID+" = '"+EscapeSOQL(selectedAFE)+"'";
        }
        else if(GIAMS.equals("Notes"))
        {
            // Notes query. It selects no record type, and the Notes branch of
            // ReadDataFromJsonRequest reads none.
            SOQL ="SELECT  Id " +", Owner.Name , CreatedDate , "+Name+", "+Note_ID+", "+Note_Amount+","+Note_CompanyCode+","+Note_Description+" , "+country+""+" , "+Note_Type+" , "
           +INConclusion+" , "+INFinancials+" , "+INProposal+","+BusinessInitiator+","+PreviousApprovedBy+"  FROM Internal_Note__c "+" " +
            " where "+Note_ID+" = '"+EscapeSOQL(selectedAFE)+"'";



            SOQL_GROUP =  "SELECT   "+GRecommend+","+ESummary+" FROM Internal_Note__c  where "+Note_ID+" = '"+EscapeSOQL(selectedAFE)+"'";


        }
        else if(GIAMS.equals("Revisions"))
        {
            // Revisions query. It selects the AFE original amounts as well as the capex original
            // and additional amounts, because ReadDataFromJsonRequest chooses between those two
            // sets per record.
            SOQL ="SELECT  Id " +", Owner.Name , CreatedDate , "+Name+","+RID+", "+
                    R_Requestor+","+R_CompanyCode+","+R_Reason+" , "+R_New_Total_AFE+","+R_New_Capital+", "+R_New_Capex+","+R_AFE_Original_Working_Capital+","+R_This_Capex_Original_Amount+","+R_AFE_Original_Amount1+","+R_Original_Capex_Amount1+","+

                    R_Capex_Additional_Amount+","+R_Related_Capex+","+R_AFE+","+R_Country+","+R_Type+","
                    +RConclusion +","+RFinancial_Returns+","+ KeyHighlights+","+ProjectBenefit+","+ PreviousApprovedBy+
                    " FROM Revision__c where "+RID+" = '"+EscapeSOQL(selectedAFE)+"'";

            SOQL_GROUP =  "SELECT   "+GRecommend+","+ESummary+" FROM Revision__c where "+RID+" = '"+EscapeSOQL(selectedAFE)+"'";


        }

        // Starts the chain: the main query here, then the group query from
        // ReadDataFromJsonRequest.
        try {
            SendSOQLRequest(SOQL);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // Escapes a value for use inside a quoted SOQL string literal
    private String EscapeSOQL(String value)
    {
        if(value == null)
            return null;
        // Backslashes are doubled before quotes are escaped. In the reverse order, the backslash
        // added before each quote would itself be doubled. Example: Q1's plan becomes Q1\'s plan,
        // and a\b becomes a\\b. A null value is returned as null.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Acts only on request code 2 from CommentAlert with RESULT_OK. A cancelled comment sends no
     * request and leaves the record untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
     if (requestCode==2)
        {
            if(resultCode == RESULT_OK)
            {
                try {
                    String Comment = data.getStringExtra("Comments");

                    progress = ProgressDialog.show(GIAMSDetailsActivity.this, "Loading..", "Please Wait while loading...");
                     // Builds a body holding one approval request. JSONObject.quote escapes the
                     // comment and wraps it in quotes, so He said "ok" becomes "He said \"ok\"" in
                     // the JSON.
                     json="{\"requests\":[{\"actionType\":\""+ApproveStatus+"\", \"contextId\": \""+PID+"\",\"contextActorId\": \""+client.getClientInfo().userId+"\", \"comments\": "+JSONObject.quote(Comment)+"}]}";
                    // isApprove must be set before SendSOQLRequest runs, because that method reads
                    // it to choose the POST over a query.
                    isApprove = true;
                    SendSOQLRequest(json);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Ends the screen with RESULT_OK and two extras. keyName is Approved, Rejected, or empty when
     * the server returned an error, and ErrorMessage carries the reason. The result code is
     * RESULT_OK in all three cases, so the caller tells the outcomes apart by keyName.
     */
    public void SendConfirmationtoBack(String keyName , String errorMessage)
    {

        Intent i=new Intent();
        i.putExtra("keyName",keyName);
        i.putExtra("ErrorMessage",errorMessage);

        setResult(RESULT_OK,i);
        finish();



    }

    /**
     * Sends either a query or the approval post through the shared client, depending on isApprove.
     * The parameter holds SOQL text for a query and the JSON body for an approval. All three kinds
     * of reply arrive in the one callback below, which uses isApprove and IsSOQL_GROUP to tell
     * them apart.
     */
    private void SendSOQLRequest(String SOQL) throws UnsupportedEncodingException {

        if(isApprove)
        {

            // The approval body is posted as UTF-8 JSON to the process/approvals resource, at the
            // API version written in the path.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), SOQL);

            RestRequest.RestMethod method = RestRequest.RestMethod.POST;
            restRequest = new RestRequest(method, "/services/data/v39.0/process/approvals", body);


        }
        else
        {
            // Query requests use the API version configured for the app, as returned by
            // ApiVersionStrings.
            restRequest = RestRequest.getRequestForQuery(ApiVersionStrings.getVersionNumber(this), SOQL);

        }

        client.sendAsync(restRequest, new RestClient.AsyncRequestCallback() {
            @Override
            public void onSuccess(RestRequest request, RestResponse result) {
                // Reads the response body on the callback's thread before the hand-off, so the
                // UI-thread code below parses a body that has already been read.
                result.consumeQuietly();
                // View updates and dialog calls must run on the UI thread, so the whole reply is
                // handled there.
                GIAMSDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            if(!isApprove)
                            {

                            if(result.getStatusCode() == 200)
                            {
                                // First query reply. The flag is flipped before parsing, so the
                                // reply to the group query sent from ReadDataFromJsonRequest takes
                                // the else branch.
                                if(!IsSOQL_GROUP) {
                                    IsSOQL_GROUP = true;
                                    JSONArray recArray = result.asJSONObject().getJSONArray("records");
                                    // An empty records array means no record matched the ID. Only
                                    // the dialog is closed, and no group query is sent.
                                    if (recArray != null && recArray.length() > 0) {
                                        ReadDataFromJsonRequest(recArray);
                                    } else {
                                        progress.cancel();
                                    }
                                }else
                                {
                                    // Group query reply: clears the flag for any later run and
                                    // reveals the star.
                                    IsSOQL_GROUP = false;
                                    star.setVisibility(View.VISIBLE);
                                    JSONArray recArray = result.asJSONObject().getJSONArray("records");
                                    if (recArray != null && recArray.length() > 0) {

                                            // Each record overwrites the two texts, so with
                                            // several records the last one wins. A JSON null field
                                            // is stored as the text null.
                                            for (int i = 0, size = recArray.length(); i < size; i++) {

                                                ExecutiveSummary = recArray.getJSONObject(i).getString(ESummary);
                                                GroupRecommendations = recArray.getJSONObject(i).getString(GRecommend);


                                            }

                                    }

                                }

                            } else {
                                // A non-200 query reply only closes the dialog and leaves the
                                // screen as it is.
                                progress.cancel();

                            }
                            }
                            else
                            {
                                // Approval reply. isApprove is cleared first, so later calls go
                                // back to query mode.
                                isApprove = false;
                                progress.cancel();
                                if(result.getStatusCode() == 200)
                                {
                                   // A 200 approval reply is a JSON array with one result per
                                   // request. Only the first element is read, since the body
                                   // carried one request.
                                   JSONArray recArray =    result.asJSONArray();
                                    // keyName Approved marks a successful request, whatever
                                    // ApproveStatus was. A false success flag ends the screen with
                                    // Rejected and a retry message.
                                    if (recArray.getJSONObject(0).getBoolean("success")) {

                                        SendConfirmationtoBack("Approved","");
                                    }
                                    else
                                    {
                                        SendConfirmationtoBack("Rejected","Please try again");
                                    }

                                }
                                else
                                {
                                    // An error reply is also read as an array, and the message of
                                    // its first element is passed back with an empty keyName.
                                    JSONArray recArray =    result.asJSONArray();

                                    String msg = recArray.getJSONObject(0).getString("message");

                                    SendConfirmationtoBack("",msg);

                                }


                            }
                        } catch (Exception e) {
                            // Any parse failure, or any exception thrown out of
                            // ReadDataFromJsonRequest, is routed to onError, which shows a toast
                            // and closes the dialog.
                            onError(e);
                            progress.cancel();

                        }
                    }
                });
            }

            @Override
            public void onError(Exception exception) {
                GIAMSDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every failure routed here shows this same toast text, whether it came
                        // from the network or from parsing.
                        Toast.makeText(getApplicationContext(), "No Pending Requests..", Toast.LENGTH_SHORT).show();
                        progress.cancel();
                    }
                });
            }
        });
    }

    /**
     * Fills the shared layout from the main query records, relabelling and hiding sections
     * according to GIAMS, then queues the group query for each record. Fields are read with
     * getString, which returns the text null for a JSON null and throws JSONException for a
     * missing key. NullCheck treats both null and empty text as absent.
     */
    public void ReadDataFromJsonRequest(JSONArray recArray) {
        try {
            int length = recArray.length();


            for (int i1 = 0; i1 < length; i1++) {

                if(GIAMS.equals("AFE")) {
                    Capexlayout.setVisibility(View.GONE);
                    AFE_Layout.setVisibility(View.VISIBLE);
                    // Each label is filled when NullCheck passes and hidden otherwise, so a blank
                    // field leaves no empty row.
                    if (NullCheck(recArray.getJSONObject(i1).getString(Name)))
                        CompanyName.setText(recArray.getJSONObject(i1).getString((Name)));
                    else
                        CompanyName.setVisibility(View.GONE);

                    if (NullCheck(recArray.getJSONObject(i1).getString(CompanyCode)))
                        CompanyCodeLabel.setText(recArray.getJSONObject(i1).getString((CompanyCode)));
                    else
                        CompanyCodeLabel.setVisibility(View.GONE);

                    if (NullCheck(recArray.getJSONObject(i1).getString(AFEType)))
                        AfeTypeLabel.setText(recArray.getJSONObject(i1).getString((AFEType)));
                    else
                        AfeTypeLabel.setVisibility(View.GONE);


                    if (NullCheck(recArray.getJSONObject(i1).getString(country)))
                        CountryLabel.setText(recArray.getJSONObject(i1).getString((country)));
                    else
                        CountryLabel.setVisibility(View.GONE);

                    // The record type name arrives nested as RecordType.Name in each record. The
                    // local RecordType declared below shadows the field of the same name.
                    if (NullCheck(recArray.getJSONObject(i1).getJSONObject("RecordType").getString("Name")))
                    {
                        String RecordType = recArray.getJSONObject(i1).getJSONObject("RecordType").getString("Name");
                        switch (RecordType) {
                            case "Real Estate":
                                if (NullCheck(recArray.getJSONObject(i1).getString(Variations))){
                                    // getBoolean accepts a JSON boolean or the strings true and
                                    // false, so Variations is displayed as Yes or No.
                                    if(recArray.getJSONObject(i1).getBoolean(Variations))
                                        RealStateVariations.setText("Variations : Yes");
                                    else
                                        RealStateVariations.setText("Variations : No");

                                    RealStateVariations.setVisibility(View.VISIBLE);

                                }
                                else
                                    RealStateVariations.setVisibility(View.GONE);


                                if (NullCheck(recArray.getJSONObject(i1).getString(VendorName))){
                                    RealStateVendorName.setText("Vendor Name : "+recArray.getJSONObject(i1).getString(VendorName));
                                    RealStateVendorName.setVisibility(View.VISIBLE);
                                }

                                else
                                    RealStateVendorName.setVisibility(View.GONE);


                                if (NullCheck(recArray.getJSONObject(i1).getString(VendorCode))){
                                    RealStateVendorCode.setText("Vendor Code : "+recArray.getJSONObject(i1).getString(VendorCode));
                                    RealStateVendorCode.setVisibility(View.VISIBLE);
                                }
                                else
                                    RealStateVendorCode.setVisibility(View.GONE);


                                if (NullCheck(recArray.getJSONObject(i1).getString(BudgetBalanceAvailable))){
                                    RealStateBudgetBalanceAvailable.setText("Budget Balance Available : "+recArray.getJSONObject(i1).getString(BudgetBalanceAvailable));
                                    RealStateBudgetBalanceAvailable.setVisibility(View.VISIBLE);
                                }
                                else
                                    RealStateBudgetBalanceAvailable.setVisibility(View.GONE);


                                if (NullCheck(recArray.getJSONObject(i1).getString(CostCenter))){
                                    RealStateCostCenter.setText("Cost Center : "+recArray.getJSONObject(i1).getString(CostCenter));
                                    RealStateCostCenter.setVisibility(View.VISIBLE);
                                }
                                else
                                    RealStateCostCenter.setVisibility(View.GONE);


                                break;

                            default:
                                break;
                        }

                    }



                    if(NullCheck(recArray.getJSONObject(i1).getString(TypeOf)))
                        TypeOfLabel.setText(recArray.getJSONObject(i1).getString((TypeOf)) );
                    else
                        TypeOfLabel.setVisibility(View.GONE);

                    if(NullCheck(recArray.getJSONObject(i1).getString(Budgeted)))
                        BudgetedLabel.setText(recArray.getJSONObject(i1).getString((Budgeted)) );
                    else
                        BudgetedLabel.setVisibility(View.GONE);

                    if(NullCheck(recArray.getJSONObject(i1).getString(SBU)))
                        SBULabel.setText(recArray.getJSONObject(i1).getString((SBU)) );
                    else
                        SBULabel.setVisibility(View.GONE);



                    // Amount cells: Amount__c goes in the capex cell and
                    // Original_Working_Capital__c in the working capital cell.
                    Capexamount.setText(CurrencyConverter(recArray.getJSONObject(i1).getString(AEDCAPEX)));

                    String total = CurrencyConverter(recArray.getJSONObject(i1).getString(AFECapital));

                    WorkingCapital.setText(total);

                    // CurrencyConverter returns a single space for a blank amount, so this tests
                    // for a missing working capital. In that case the total cell copies the capex
                    // amount instead of reading Original_AFE_Total_Amount__c. Example: with
                    // CurrencyType USD, Amount__c 5000.0 and no working capital, both cells read
                    // USD 5,000.
                    if(total.equals(" "))
                        AFETotalAmount.setText(Capexamount.getText());
                    else

                    AFETotalAmount.setText(CurrencyConverter(recArray.getJSONObject(i1).getString(AEDAFE)));


                  String DescriptionString =  recArray.getJSONObject(i1).getString(AFEIntro);
                    // Rich text is loaded as HTML with an empty base URL. The description is
                    // loaded without a blank check.
                    WebDescription.loadDataWithBaseURL("", DescriptionString, "text/html", "UTF-8", "");



                  String KeyHighlightsString  =  recArray.getJSONObject(i1).getString(KeyHighlights);
                    String ProjectBenefitString =  recArray.getJSONObject(i1).getString(ProjectBenefit);
                    String BusinessInitiatorString = recArray.getJSONObject(i1).getString(BusinessInitiator);
                    String BudgetDescriptionString = recArray.getJSONObject(i1).getString(BudgetDescription);

                    String OpexAmountString=  CurrencyConverter(recArray.getJSONObject(i1).getString(OpexAmount));

                    // Trimming turns the single space that CurrencyConverter returns for a blank
                    // amount into empty text, which NullCheck rejects, so the row is hidden.
                    if(NullCheck(OpexAmountString.trim()))
                        OpexAmountLabel.setText(OpexAmountString);
                    else
                        OpexAmountLabel.setVisibility(View.GONE);

                    if(NullCheck(BusinessInitiatorString))
                        BusinessInitiatorLabel.setText(BusinessInitiatorString);
                    else
                        BusinessInitiatorLabel.setVisibility(View.GONE);

                    if(NullCheck(BudgetDescriptionString))
                        BudgetDescriptionWebView.loadDataWithBaseURL("", BudgetDescriptionString, "text/html", "UTF-8", "");
                    else
                        BudgetDescriptionLayout.setVisibility(View.GONE);

                    // Project Benefit takes priority. When it is blank, Key Highlights fills the
                    // same WebView and the heading is renamed; when both are blank, the section is
                    // hidden.
                    if(NullCheck(ProjectBenefitString))
                        ProjectBenfits.loadDataWithBaseURL("", ProjectBenefitString, "text/html", "UTF-8", "");
                    else if(NullCheck(KeyHighlightsString))
                    {
                        ProjectBenfits.loadDataWithBaseURL("", KeyHighlightsString, "text/html", "UTF-8", "");
                        ProjectBenfitsLabel.setText("Key Highlights");
                    }
                    else
                        ProjectBenfitsLayout.setVisibility(View.GONE);

                    String FinancialReturnsString =  recArray.getJSONObject(i1).getString(FinancialReturns);

                    if(NullCheck(FinancialReturnsString))
                        CapexandFinancialReturns.loadDataWithBaseURL("", FinancialReturnsString, "text/html", "UTF-8", "");
                    else
                        CapexFinancialReturnslayout.setVisibility(View.GONE);

                    String ConclusionString=  recArray.getJSONObject(i1).getString(Conclusion);

                    if(NullCheck(ConclusionString))
                        ConclusionDescription.loadDataWithBaseURL("", ConclusionString, "text/html", "UTF-8", "");
                    else
                        Conclusionlayout.setVisibility(View.GONE);

                    if(NullCheck(recArray.getJSONObject(i1).getString(PreviousApprovedBy))){
                        ApprovedByLabel.setText("Approved By : "+ recArray.getJSONObject(i1).getString((PreviousApprovedBy)) );
                    }
                    else {
                        ApprovedByLabel.setVisibility(View.GONE);
                    }


                }
                else if(GIAMS.equals("Capex")) {
                    // Capex hides the AFE sections, weblayouts, the business initiator and the
                    // budget description. Name and company code are set without a blank check.
                    Capexlayout.setVisibility(View.GONE);

                    weblayouts.setVisibility(View.GONE);
                    AFE_Layout.setVisibility(View.GONE);
                    BusinessInitiatorLayout.setVisibility(View.GONE);
                    BudgetDescriptionLayout.setVisibility(View.GONE);

                    CompanyName.setText(recArray.getJSONObject(i1).getString((Name)));

                    CompanyCodeLabel.setText(recArray.getJSONObject(i1).getString((CapexCompanyCode)));

                    // The country field fills the AfeTypeLabel slot and CountryLabel is hidden, so
                    // the country appears in the type position. Only the text null counts as blank
                    // here.
                    String afeType = recArray.getJSONObject(i1).getString((country));

                    if(afeType.equals("null"))
                       AfeTypeLabel.setVisibility(View.GONE);
                    else
                        AfeTypeLabel.setText(afeType);


                    CountryLabel.setVisibility(View.GONE);
                    // The three shared amount cells are relabelled for Capex: the budgeted amount,
                    // the utilised amount and the capex amount itself.
                    CapexAmountLabel.setText("Budgeted Amount");
                    WorkingCapitalLabel.setText("Amount Utilised");
                    AFETotalAmountLabel.setText("Capex Amount");
                    Capexamount.setText(CurrencyConverter(recArray.getJSONObject(i1).getString(Capex_Budgeted)));
                    WorkingCapital.setText(CurrencyConverter(recArray.getJSONObject(i1).getString(Capex_Utilised)));
                    String  amtOfCapex  = recArray.getJSONObject(i1).getString(CapexAED);
                     amtOfCapex = CurrencyConverter(amtOfCapex);
                    AFETotalAmount.setText(amtOfCapex);




                    String DescriptionString = recArray.getJSONObject(i1).getString(CapexDescription);
                    WebDescription.loadDataWithBaseURL("", DescriptionString, "text/html", "UTF-8", "");

                    if (NullCheck(recArray.getJSONObject(i1).getString(PreviousApprovedBy)))
                        ApprovedByLabel.setText("Approved By : " + recArray.getJSONObject(i1).getString((PreviousApprovedBy)));
                    else {
                        ApprovedByLabel.setVisibility(View.GONE);
                    }


                    if (NullCheck(recArray.getJSONObject(i1).getJSONObject("RecordType").getString("Name")))
                    {
                        String RecordType = recArray.getJSONObject(i1).getJSONObject("RecordType").getString("Name");

                        switch (RecordType)
                        {
                            // Budget Link capex makes the six lines hidden in onCreate visible,
                            // each with its caption. Their values are raw field text and are not
                            // passed through CurrencyConverter.
                            case "Budget Link capex" :

                                SpendType.setVisibility(View.VISIBLE);
                                Procurment.setVisibility(View.VISIBLE);
                                AdvanceToPaid.setVisibility(View.VISIBLE);
                                TotalBudget.setVisibility(View.VISIBLE);
                                TotalUnutilised.setVisibility(View.VISIBLE);
                                VATCharge.setVisibility(View.VISIBLE);


                                String CapexSpendTypeValue = recArray.getJSONObject(i1).getString(CapexSpendType);
                                String CapexProcurementValue = recArray.getJSONObject(i1).getString(CapexProcurement);
                                String CapexAdvanceToPaidValue = recArray.getJSONObject(i1).getString(CapexAdvanceToPaid);
                                String CapexTotalApprovedValue = recArray.getJSONObject(i1).getString(CapexTotalApproved);
                                String CapexTotalUnUtilisedValue = recArray.getJSONObject(i1).getString(CapexTotalUnUtilised);
                                String CapexVATChargeValue = recArray.getJSONObject(i1).getString(CapexVATCharge);

                                SpendType.setText("Spend Type : "+CapexSpendTypeValue);
                                Procurment.setText("Procurement : "+CapexProcurementValue);
                                AdvanceToPaid.setText("Advance To Be Paid : "+CapexAdvanceToPaidValue);
                                TotalBudget.setText("Total Budget Approved Amount : "+CapexTotalApprovedValue);
                                TotalUnutilised.setText("Total Unutilised Capex Amount : "+CapexTotalUnUtilisedValue);
                                VATCharge.setText("VAT Charge Code : "+CapexVATChargeValue);

                             break;

                            // Other record types keep those six lines hidden.
                            default:
                                break;
                        }




                    }


                }
                else if(GIAMS.equals("Notes")) {
                    // A note has one amount, so the total, working capital and opex rows are
                    // hidden, along with the AFE and budget description sections.
                    Capexlayout.setVisibility(View.GONE);
                    AFETotalAmountCell.setVisibility(View.GONE);
                    WorkingCapitalCell.setVisibility(View.GONE);
                    OpexAmountLayout.setVisibility(View.GONE);
                    BudgetDescriptionLayout.setVisibility(View.GONE);
                    AFE_Layout.setVisibility(View.GONE);

                    if (NullCheck(recArray.getJSONObject(i1).getString(Name)))
                        CompanyName.setText(recArray.getJSONObject(i1).getString((Name)));
                    else
                        CompanyName.setVisibility(View.GONE);


                    if (NullCheck(recArray.getJSONObject(i1).getString(Note_CompanyCode)))
                        CompanyCodeLabel.setText(recArray.getJSONObject(i1).getString((Note_CompanyCode)));
                    else
                        CompanyCodeLabel.setVisibility(View.GONE);


                    if (NullCheck(recArray.getJSONObject(i1).getString(country)))
                        AfeTypeLabel.setText(recArray.getJSONObject(i1).getString((country)));
                    else
                        AfeTypeLabel.setVisibility(View.GONE);

                    CountryLabel.setVisibility(View.GONE);
                    // The amount cell and the benefits heading are renamed for a note, to Amount
                    // and Proposal.
                    CapexAmountLabel.setText("Amount");
                    ProjectBenfitsLabel.setText("Proposal");
                    Capexamount.setText(CurrencyConverter(recArray.getJSONObject(i1).getString(Note_Amount)));
                    String DescriptionString = recArray.getJSONObject(i1).getString(Note_Description);
                    WebDescription.loadDataWithBaseURL("", DescriptionString, "text/html", "UTF-8", "");


                    String businessInitiator = recArray.getJSONObject(i1).getString(BusinessInitiator);





                // A blank business initiator hides the whole layout here, not only the label as in
                // the AFE branch.
                if(NullCheck(businessInitiator))
                        BusinessInitiatorLabel.setText(businessInitiator);
                    else
                        BusinessInitiatorLayout.setVisibility(View.GONE);


                            // Proposal, Financials and Conclusion each fill their WebView, or hide
                            // their section when blank.
                            String  ProposalString =  recArray.getJSONObject(i1).getString(INProposal);
                        if(NullCheck(ProposalString))
                            ProjectBenfits.loadDataWithBaseURL("", ProposalString, "text/html", "UTF-8", "");
                        else
                            ProjectBenfitsLayout.setVisibility(View.GONE);


                        String FinancialReturnsString =  recArray.getJSONObject(i1).getString(INFinancials);

                        if(NullCheck(FinancialReturnsString))
                        CapexandFinancialReturns.loadDataWithBaseURL("", FinancialReturnsString, "text/html", "UTF-8", "");
                    else
                            CapexFinancialReturnslayout.setVisibility(View.GONE);


                            String  ConclusionString =  recArray.getJSONObject(i1).getString(INConclusion);

                        if(NullCheck(ConclusionString))
                        ConclusionDescription.loadDataWithBaseURL("", ConclusionString, "text/html", "UTF-8", "");
                    else
                            Conclusionlayout.setVisibility(View.GONE);

                    if(NullCheck(recArray.getJSONObject(i1).getString(PreviousApprovedBy))){
                        ApprovedByLabel.setText("Approved By : "+ recArray.getJSONObject(i1).getString((PreviousApprovedBy)) );
                    }
                    else {
                        ApprovedByLabel.setVisibility(View.GONE);
                    }


                }
                else if(GIAMS.equals("Revisions"))
                {
                    // Revisions reuse the AFE amount cells and hide the AFE, business initiator
                    // and budget description sections.
                    BusinessInitiatorLayout.setVisibility(View.GONE);
                    BudgetDescriptionLayout.setVisibility(View.GONE);
                    AFE_Layout.setVisibility(View.GONE);

                    if (NullCheck(recArray.getJSONObject(i1).getString(Name)))
                        CompanyName.setText(recArray.getJSONObject(i1).getString((Name)));
                    else
                        CompanyName.setVisibility(View.GONE);


                    if (NullCheck(recArray.getJSONObject(i1).getString(R_CompanyCode)))
                        CompanyCodeLabel.setText(recArray.getJSONObject(i1).getString((R_CompanyCode)));
                    else
                        CompanyCodeLabel.setVisibility(View.GONE);

                    if (NullCheck(recArray.getJSONObject(i1).getString(R_Country)))
                    AfeTypeLabel.setText(recArray.getJSONObject(i1).getString((R_Country)));
                    else
                        AfeTypeLabel.setVisibility(View.GONE);

                    CountryLabel.setVisibility(View.GONE);

                    // The capex-form amounts are converted up front, whichever form is chosen
                    // below; the AFE originals are converted only in the else branch.
                    String  amtOfCapex =CurrencyConverter(recArray.getJSONObject(i1).getString(R_This_Capex_Original_Amount));
                    String addtionalamt = CurrencyConverter(recArray.getJSONObject(i1).getString(R_Capex_Additional_Amount));

                    String newTotalAfe = CurrencyConverter(recArray.getJSONObject(i1).getString(R_New_Total_AFE));


                    // When all three AFE original-amount fields are empty, the revision is shown
                    // as a capex revision. The three cells are relabelled and show this capex's
                    // original and additional amounts and the new total. Otherwise the cells keep
                    // their AFE labels and show the AFE originals.
                    if(!NullCheck(recArray.getJSONObject(i1).getString(R_AFE_Original_Amount1)) && !NullCheck(recArray.getJSONObject(i1).getString(R_Original_Capex_Amount1))
                        && !NullCheck(recArray.getJSONObject(i1).getString(R_AFE_Original_Working_Capital)))
                    {
                        CapexAmountLabel.setText("This Capex Amount");
                        WorkingCapitalLabel.setText("Additional Amount");
                        AFETotalAmountLabel.setText("New Capex Amount");
                        Capexamount.setText(amtOfCapex);
                        WorkingCapital.setText(addtionalamt);
                        AFETotalAmount.setText(newTotalAfe);
                    }
                    else
                    {
                        String  afeOrigAmount = CurrencyConverter(recArray.getJSONObject(i1).getString(R_AFE_Original_Amount1));
                        String originalCapexOriginalAmount1 = CurrencyConverter(recArray.getJSONObject(i1).getString(R_Original_Capex_Amount1));
                        String afeOriginalWorkingCapital = CurrencyConverter(recArray.getJSONObject(i1).getString(R_AFE_Original_Working_Capital));
                        Capexamount.setText(originalCapexOriginalAmount1);
                        WorkingCapital.setText(afeOriginalWorkingCapital);
                        AFETotalAmount.setText(afeOrigAmount);
                    }


                    // The label text set in the capex-form branch doubles as the mode flag, and
                    // capex form hides the new-amounts section. In AFE form that section is hidden
                    // only when all three new amounts are blank; otherwise each one is converted
                    // and shown.
                    if(CapexAmountLabel.getText().equals("This Capex Amount"))
                        Capexlayout.setVisibility(View.GONE);
                    else if(!NullCheck(recArray.getJSONObject(i1).getString(R_New_Capex)) && !NullCheck(recArray.getJSONObject(i1).getString(R_New_Capital)) && !NullCheck(recArray.getJSONObject(i1).getString(R_New_Total_AFE)))
                        Capexlayout.setVisibility(View.GONE);
                    else
                    {

                        NewCapexLabel.setText(CurrencyConverter(recArray.getJSONObject(i1).getString(R_New_Capex)));
                        NewCapitalLabel.setText(CurrencyConverter(recArray.getJSONObject(i1).getString(R_New_Capital)));
                        TotalAFELabel.setText(CurrencyConverter(recArray.getJSONObject(i1).getString(R_New_Total_AFE)));
                    }



                        // For revisions, the description WebView shows Reason_for__c without a
                        // blank check.
                        String RWEB =  recArray.getJSONObject(i1).getString(R_Reason);
                    WebDescription.loadDataWithBaseURL("", RWEB, "text/html", "UTF-8", "");





                    String  KeyHighlightsString  =  recArray.getJSONObject(i1).getString(KeyHighlights);
                    String  ProjectBenefitString =  recArray.getJSONObject(i1).getString(ProjectBenefit);



                    // The same fallback as for AFE, except that the heading label is also hidden
                    // when both fields are blank.
                    if(NullCheck(ProjectBenefitString))
                        ProjectBenfits.loadDataWithBaseURL("", ProjectBenefitString, "text/html", "UTF-8", "");
                    else   if(NullCheck(KeyHighlightsString))
                    {
                        ProjectBenfits.loadDataWithBaseURL("", KeyHighlightsString, "text/html", "UTF-8", "");
                        ProjectBenfitsLabel.setText("Key Highlights");
                    }
                    else
                    {
                        ProjectBenfitsLayout.setVisibility(View.GONE);
                        ProjectBenfitsLabel.setVisibility(View.GONE);
                    }


                    String FinancialReturnsString =  recArray.getJSONObject(i1).getString(RFinancial_Returns);

                    if(NullCheck(FinancialReturnsString))
                        CapexandFinancialReturns.loadDataWithBaseURL("", FinancialReturnsString, "text/html", "UTF-8", "");
                    else
                        CapexFinancialReturnslayout.setVisibility(View.GONE);


                    String  ConclusionString =  recArray.getJSONObject(i1).getString(RConclusion);

                    if(NullCheck(ConclusionString))
                        ConclusionDescription.loadDataWithBaseURL("", ConclusionString, "text/html", "UTF-8", "");
                    else
                        Conclusionlayout.setVisibility(View.GONE);

                    if(NullCheck(recArray.getJSONObject(i1).getString(PreviousApprovedBy))){
                        ApprovedByLabel.setText("Approved By : "+ recArray.getJSONObject(i1).getString((PreviousApprovedBy)) );
                    }
                    else {
                        ApprovedByLabel.setVisibility(View.GONE);
                    }

                }

                // Done for every kind. The created date goes through HelperClass.DateConverter,
                // and the owner name is shown after a By caption; every main query selects both
                // fields.
                String CreatedDate = recArray.getJSONObject(i1).getString("CreatedDate");
                CreatedDate = HelperClass.DateConverter(CreatedDate);

                _CreatedDate.setText(CreatedDate);

                String OwnerName = recArray.getJSONObject(i1).getJSONObject("Owner").getString("Name") ;
                _CreatedBy.setText("By : "+OwnerName);


                // The group query is queued inside the loop, once per record. Its reply takes the
                // IsSOQL_GROUP branch of the callback.
                SendSOQLRequest(SOQL_GROUP);



            }

            // The dialog closes once the records are drawn, while the group query is still
            // running; the group reply does not touch the dialog.
            progress.cancel();
        } catch (JSONException e) {
            // A JSONException skips the remaining fields and the group query, but the dialog is
            // still closed.
            e.printStackTrace();
            progress.cancel();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats an amount string for display, with CurrencyType in front. Blank or null text gives a
     * single space, which callers test for. Other values are formatted with grouping separators
     * and two decimals in the default locale, and the decimals are dropped for whole numbers.
     * Example: 1234567.5 with CurrencyType USD gives USD 1,234,567.50, and 5000.0 gives USD 5,000.
     * Non-numeric text makes parseDouble throw NumberFormatException.
     */
    public String CurrencyConverter(String strValue)
    {

        if(strValue.equals("null") || strValue.equals(""))
            return " ";
        double value = Double.parseDouble(strValue);

        String numberAsString = String.format("%,.2f",value);

        // The whole-number test compares the value with its long-truncated form. Trimming the last
        // three characters removes the decimal separator and the two digits that %.2f always
        // writes.
        if (value-(long)value !=0)
            strValue=numberAsString;
    else
            strValue = numberAsString.substring(0, numberAsString.length()-3);

        return CurrencyType+" "+strValue;
    }

    /**
     * Returns false for empty text or the text null, which getString returns for a JSON null, and
     * true otherwise. Whitespace-only text counts as present, which is why the opex amount is
     * trimmed before this check. The value must be non-null, because methods are called on it.
     */
    public boolean NullCheck(String value)
    {
        if(value.equals(null) || value.isEmpty() || value.equals("null"))
            return false;
        else
            return true;
    }

}
