/*
 * Shows a dashboard with employee services, IT services and GIAMS buttons plus feedback and
 * sign-out, and fills badge counts of pending items by chaining Salesforce REST queries. The
 * shared steps field chooses both which SOQL text is built and how each response is read. Step 1
 * fetches the user's employee id, step 2 counts pending leave steps, and step 3 counts pending
 * approval work items by target object type. Each step's callback sets steps and starts the next
 * query, so the queries run strictly one after another. Returning from the IT or GIAMS screens
 * reruns the whole chain, while returning from employee services only redraws its badge.
 */
package com.elredor.android;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class DashBoardActivity extends AppCompatActivity {
    /**
     * Taken from MainActivity in onCreate, and used for user info and for every query sent here.
     */
    RestClient client;
    LinearLayout syncing;

    Button _EmployeeServices, _ItServices, _GIAMS, _feedback;
    TextView ESBadge, ITSBadge, GiamsBadge;

    Intent intent;
    /**
     * Query stage, 1 to 3. GetPendingRequests and the sendRequest callback both switch on it, so
     * it must be set before the next query is built.
     */
    int steps = 1;
    /**
     * Overwritten by each query builder just before sendRequest sends it.
     */
    String SOQL = "";
    /**
     * These two fragments are joined into the step 2 query text.
     */
    String stat = "NSIBPM__Step_Status__c";
    String SRType_r = "NSIBPM__SR__r.NSI_f_SR_Menu__c";

    boolean isLineManager = true;
    boolean isGIAMS = false;
    String Employee_Id = "";
    int dataRowscount = 0;
    int ITdataRowscount = 0;
    int GIAMSdataRowscount = 0;

    /**
     * These are static, so their values outlive this activity instance and can be read by other
     * classes. Step 3 resets and refills all of them except ESCount, which is only read here.
     */
    public static int CapexCount = 0;
    public static int AFECount = 0;
    public static int CRCount = 0;
    public static int SRCount = 0;
    public static int RCount = 0;
    public static int INCount = 0;
    public static int ESCount = 0;

    /**
     * Entries must match the Type strings returned in step 3 exactly; a type in neither list is
     * counted in no badge.
     */
    ArrayList<String> ITObjects = new ArrayList<>();
    ArrayList<String> GIAMSObjects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        client = MainActivity.client;
        if (client == null) {
            SalesforceSDKManager.getInstance().logout(this);
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        setTitle("elreDor");
        setContentView(R.layout.activity_dash_board);


        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        getSupportActionBar().setCustomView(R.layout.custom_dashboard_actionbar);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);

        params.gravity = Gravity.CENTER;


        Button SignOut = findViewById(R.id.signout);
        syncing = findViewById(R.id.syncing);

        TextView username = findViewById(R.id.username);
        username.setText(client.getClientInfo().firstName + " " + client.getClientInfo().lastName);
        _EmployeeServices = findViewById(R.id.ESId);
        _ItServices = findViewById(R.id.ITServices);
        _GIAMS = findViewById(R.id.gimas);
        _feedback = findViewById(R.id.feedback);


        // Badges start hidden and are shown only when a count is positive.
        ESBadge = findViewById(R.id.ESBadge);
        ESBadge.setVisibility(View.GONE);
        ITSBadge = findViewById(R.id.ITSBadge);
        ITSBadge.setVisibility(View.GONE);

        GiamsBadge = findViewById(R.id.GiamsBadge);
        GiamsBadge.setVisibility(View.GONE);

        ITObjects.add("BMCServiceDesk__Incident__c");
        ITObjects.add("BMCServiceDesk__Change_Request__c");

        GIAMSObjects.add("AFE__c");
        GIAMSObjects.add("Capex__c");
        GIAMSObjects.add("Internal_Note__c");
        GIAMSObjects.add("Revision__c");

        _feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@mail.example", null));
                Email.putExtra(Intent.EXTRA_SUBJECT,
                        "Hello elreDor Team");
                Email.putExtra(Intent.EXTRA_TEXT, "Sent from my Android");
                startActivity(Intent.createChooser(Email, "Send email..."));
            }
        });

        _ItServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(DashBoardActivity.this, ITServicesActivity.class);
                // start your next activity
                intent.putExtra("NavigationFrom", "ItServices");
                // Request code 1 makes onActivityResult rerun the full query chain when this
                // screen closes.
                startActivityForResult(intent, 1);
            }
        });
        _EmployeeServices.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(DashBoardActivity.this, ESActivity.class);
                // Request code 2 only redraws the employee services badge on return.
                startActivityForResult(intent, 2);
            }
        });

        _GIAMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares request code 1 with IT services, so closing GIAMS also reruns the full
                // chain.
                intent = new Intent(DashBoardActivity.this, GIAMSActivity.class);
                // start your next activity
                startActivityForResult(intent, 1);
            }
        });

        SignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupAlert("Sign Out", "");
            }
        });

        // The thread only posts back to the UI thread, so getEmployee_Id runs on the main thread;
        // the network call itself is made asynchronous by sendAsync.
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        getEmployee_Id();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored, so returning this way always refreshes, whatever the child
        // screen set.
        if (requestCode == 1) {
            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            syncing.setVisibility(View.VISIBLE);
                            GiamsBadge.setVisibility(View.GONE);
                            ITSBadge.setVisibility(View.GONE);
                            ESBadge.setVisibility(View.GONE);

                            // Resetting steps to 1 makes the callback start again from the
                            // employee id lookup. The badges are hidden first so that stale counts
                            // do not stay visible if the new counts are zero.
                            steps = 1;
                            getEmployee_Id();


                        }
                    });
                }
            }).start();
        }
        else if (requestCode == 2) {

            new Thread(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        public void run() {


                            // This class never writes ESCount, so the badge shows whatever value
                            // it holds when the employee services screen returns.
                            if (ESCount > 0) {
                                ESBadge.setVisibility(View.VISIBLE);
                                ESBadge.setText(Integer.toString(ESCount));
                            } else {
                                ESBadge.setVisibility(View.GONE);

                            }


                        }
                    });
                }
            }).start();

        }

    }

    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // The first press only arms this flag and shows a toast. A second press within 2000 ms
        // passes on to the default back handling.
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * The action text is placed into the question. Confirm signs out, closes the dashboard and
     * opens MainActivity, while the negative button has no listener and only dismisses the dialog.
     */
    private void PopupAlert(String action, String details) {
        new AlertDialog.Builder(this).setTitle("").setMessage("Are you sure you want to " + action + " ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SalesforceSDKManager.getInstance().logout(DashBoardActivity.this);
                        DashBoardActivity.this.finish();
                        Intent mainIntent = new Intent(DashBoardActivity.this,
                                MainActivity.class);
                        startActivity(mainIntent);
                    }
                }).setNegativeButton(android.R.string.no, null).show();
    }

    public void getEmployee_Id() {
        try {

            // The user id is placed between quotes in the query. With steps at 1, the callback
            // reads NSI_Employee_Id__c from the first record.
            SOQL = "Select NSI_Employee_Id__c From User where id  = '" + client.getClientInfo().userId + "'";
            sendRequest();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void GetIsGIAMS() {
        try {

            SOQL = "Select id from GIAMS__c where GIAMS__c.User__r.name ='" + client.getClientInfo().userId + "'";


            sendRequest();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void GetPendingRequests() {
        try {

            // Only steps 2 and 3 set new query text, so the caller must update steps before
            // calling.
            if(steps==2){
                // Counts the steps owned by this user that are pending verification and whose
                // service request menu is leave management. Step 2 uses the row count as the
                // employee services badge.
                SOQL = "SELECT id FROM NSIBPM__Step__c step WHERE NSIBPM__Step__c.ownerid = '" + client.getClientInfo().userId + "'  AND step."+ stat + " = 'Pending Verification' AND " + SRType_r + " = 'Manage my leave' ";
            }
            else if(steps==3)
            {
                // Selects the target object type of each pending approval work item where this
                // user is the actor; step 3 reads it from ProcessInstance.TargetObject.Type.
                SOQL = "SELECT ProcessInstance.TargetObject.type FROM ProcessInstanceWorkItem WHERE ProcessInstance.Status = 'Pending' AND ActorId = '"+client.getClientInfo().userId+"'";
            }



            sendRequest();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void sendRequest() throws UnsupportedEncodingException {

        // The API version is taken from the Salesforce SDK for this context.
        RestRequest restRequest = RestRequest.getRequestForQuery(ApiVersionStrings.getVersionNumber(this), SOQL);

        client.sendAsync(restRequest, new RestClient.AsyncRequestCallback() {
            public void onSuccess(RestRequest request, final RestResponse result) {
                // The body is read here, on the callback thread, so that parsing on the UI thread
                // does no network reads.
                result.consumeQuietly(); // consume before going back to main thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Any other status runs no step, so the chain stops there and the
                            // syncing view stays as it is.
                            if (result.getStatusCode() == 200) {
                                JSONArray records = result.asJSONObject().getJSONArray("records");


                                // For example, a user with an employee id runs 1 → 2 → 3, and a
                                // user without one runs 1 → 3. Only step 3 ends the chain.
                                switch (steps) {
                                    case 1:
                                        if (records.length() > 0) {
                                            JSONObject obj = records.getJSONObject(0);
                                            Employee_Id = obj.getString("NSI_Employee_Id__c");
                                            // Only a non-empty id other than the text "null" moves
                                            // on to step 2. Otherwise the leave count is skipped as
                                            // for a missing User row.
                                            if (!Employee_Id.isEmpty() && !Employee_Id.equals(null) && !Employee_Id.equals("null")) {
                                                steps = 2;
                                                GetPendingRequests();
                                            } else {
                                                steps = 3;
                                                isGIAMS = true;
                                                GetPendingRequests();
                                            }
                                        } else {
                                            // No User row means there is no employee id, so the
                                            // leave count is skipped and the chain goes straight
                                            // to approvals.
                                            steps = 3;
                                            isGIAMS = true;
                                            GetPendingRequests();

                                        }
                                        break;

                                    case 2:
                                        // Holds the pending leave count before step 3 overwrites
                                        // it with the approval count.
                                        dataRowscount = records.length();
                                        steps = 3;
                                        isGIAMS = true;
                                        // The ES badge is shown only for a positive count; a zero
                                        // count leaves it hidden.
                                        if (dataRowscount > 0) {
                                            ESBadge.setVisibility(View.VISIBLE);
                                            ESBadge.setText(Integer.toString(dataRowscount));
                                        }
                                        GetPendingRequests();   //run the next query only once this one is done
                                        break;
                                    case 3:
                                        // All counters are zeroed before counting, so a rerun from
                                        // onActivityResult does not add to the old totals.
                                        String objectType = "";
                                        dataRowscount = records.length();
                                        ITdataRowscount = 0;
                                        GIAMSdataRowscount = 0;
                                        CRCount = 0;
                                        SRCount = 0;
                                        RCount = 0;
                                        INCount = 0;
                                        CapexCount = 0;
                                        AFECount = 0;
                                        if (records.length() > 0) {
                                            // For example, types Incident, Change_Request, AFE__c,
                                            // Revision__c and an unlisted type give SRCount 1,
                                            // CRCount 1 and an IT total of 2. They also give
                                            // AFECount 1, RCount 1 and a GIAMS total of 2, and the
                                            // unlisted type counts nowhere.
                                            for (int index = 0; index < records.length(); index++) {
                                                objectType = records.getJSONObject(index).getJSONObject("ProcessInstance").getJSONObject("TargetObject").getString("Type");

                                                if (ITObjects.contains(objectType)) {
                                                    // Within ITObjects, an incident adds to SRCount and
                                                    // a change request adds to CRCount.
                                                    if (objectType.equals("BMCServiceDesk__Incident__c")) {
                                                        SRCount = SRCount + 1;
                                                    } else {
                                                        CRCount = CRCount + 1;
                                                    }

                                                    ITdataRowscount = ITdataRowscount + 1;
                                                }

                                                if (GIAMSObjects.contains(objectType)) {
                                                    if (objectType.equals("AFE__c")) {
                                                        AFECount = AFECount + 1;
                                                    } else if (objectType.equals("Capex__c")) {
                                                        CapexCount = CapexCount + 1;
                                                    } else if (objectType.equals("Internal_Note__c")) {
                                                        INCount = INCount + 1;
                                                    } else {
                                                        // With the current list, only Revision__c reaches
                                                        // this branch.
                                                        RCount = RCount + 1;
                                                    }
                                                    GIAMSdataRowscount = GIAMSdataRowscount + 1;
                                                }

                                                // Badges and the syncing view are updated once,
                                                // after the last record. A zero total leaves its
                                                // badge as it was, which is hidden after onCreate or
                                                // a rerun.
                                                if (index == records.length() - 1) {
                                                    if (GIAMSdataRowscount > 0) {
                                                        GiamsBadge.setVisibility(View.VISIBLE);
                                                        GiamsBadge.setText(Integer.toString(GIAMSdataRowscount));
                                                    }
                                                    if (ITdataRowscount > 0) {
                                                        ITSBadge.setVisibility(View.VISIBLE);
                                                        ITSBadge.setText(Integer.toString(ITdataRowscount));
                                                    }
                                                    syncing.setVisibility(View.GONE);
                                                }
                                            }
                                        } else {
                                            // With no pending approvals, only the syncing view is
                                            // hidden and the badges stay hidden.
                                            syncing.setVisibility(View.GONE);
                                        }
                                        break;
                                }

                            }
                        } catch (Exception e) {
                            // Parsing failures, such as a missing records array or a missing
                            // ProcessInstance key, end up here as a toast, and the chain stops.
                            onError(e);
                        }
                    }
                });
            }

            // This is reached both from the request failing and from the parse catch above. It
            // always posts to the UI thread because the toast needs it.
            public void onError(final Exception exception) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(DashBoardActivity.this,
                                DashBoardActivity.this.getString(R.string.sf__generic_error, exception.toString()),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

    }
}
