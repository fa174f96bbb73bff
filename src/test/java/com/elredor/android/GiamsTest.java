/*
 * Robolectric tests for the GIAMS menu, its four record lists, record details with their summary
 * popup, and approvals. open() goes from the dashboard through the menu to one list and waits for
 * rows or the empty marker. details() taps a row and waits for the star button, which marks the
 * record query as applied to the screen. HTML sections are read back through each WebView's last
 * loadDataWithBaseURL call, so assertions compare the markup handed to the view rather than
 * rendered text. The segue button switches a list to all records, which open read-only.
 */
package com.elredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9 to 12: the GIAMS menu, lists, record details, summary popup and approval. */
@RunWith(RobolectricTestRunner.class)
public class GiamsTest extends AppTestBase {

    /**
     * Set by open() so tests can check the menu badges and return results to the menu.
     */
    GIAMSActivity menu;

    GIAMSListActivity open(int button) {
        menu = click(dashboard(), R.id.gimas, GIAMSActivity.class);
        return loaded(click(menu, button, GIAMSListActivity.class));
    }

    static GIAMSDetailsActivity details(GIAMSListActivity records, int i) {
        GIAMSDetailsActivity record = tap(records, i, GIAMSDetailsActivity.class);
        // The star appears only after the record has loaded, so waiting on it keeps the field
        // assertions from reading an empty screen.
        waitFor(() -> shown(record, R.id.star));
        return record;
    }

    static String html(Activity activity, int id) {
        // Robolectric's shadow records the arguments of the last loadDataWithBaseURL call, and
        // only its data string is compared.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    static GIAMSListActivity all(GIAMSListActivity records, int rows) {
        records.findViewById(R.id.segue).performClick();
        assertEquals("All", text(records, R.id.title));
        // rows is the count expected in the all view: 2 both for AFEs and for revisions.
        waitFor(() -> list(records).getAdapter().getCount() == rows);
        return records;
    }

    @Test
    public void menuShowsTheCountsAndRefreshesThemOnReturn() {
        GIAMSListActivity records = open(R.id.Afex);
        // Each of the four type badges reads 1, matching the per-type counts that the dashboard
        // sync produces.
        for (int badge : new int[] {R.id.AfexBadge, R.id.CapexBadge, R.id.INBadge, R.id.RevisionsBadge}) {
            assertEquals("1", text(menu, badge));
        }
        GIAMSDetailsActivity record = details(records, 0);
        // Approving the only AFE empties the list. Back on the menu, the AFE badge is hidden
        // rather than showing 0.
        decide(record, R.id.GiamsApprove, "go ahead");
        returnResult(records, record);
        waitFor(() -> shown(records, R.id.NoPendingRequests));
        records.finish();
        returnResult(menu, records);
        waitFor(() -> !shown(menu, R.id.AfexBadge));
    }

    @Test
    public void pendingAfeRowAndApprovalThatLeavesPending() {
        GIAMSListActivity records = open(R.id.Afex);
        assertEquals("AFEs", text(records, R.id.title));
        // A row joins name, company code with company name, and amount. The amount drops its
        // fraction here: the total of 1,234,567.89 on the details screen appears as 1,234,567, not
        // rounded up to 1,234,568.
        assertEquals("Marina Office Fit-out / 1100 - elreDor Properties / AED 1,234,567", row(list(records), 0));

        GIAMSDetailsActivity record = details(records, 0);
        decide(record, R.id.GiamsApprove, "go ahead");
        returnResult(records, record);
        next(records, ThankYouPopUp.class);
        waitFor(() -> shown(records, R.id.NoPendingRequests));
        // Approving the last pending AFE sets the static AFECount to 0.
        assertEquals(0, DashBoardActivity.AFECount);
    }

    @Test
    public void realEstateAfeDetails() {
        GIAMSDetailsActivity afe = details(open(R.id.Afex), 0);
        assertEquals("AFE-0001", text(afe, R.id.title));
        assertEquals("Marina Office Fit-out", text(afe, R.id.Name));
        assertEquals("New Project", text(afe, R.id.AfeType));
        assertEquals("United Arab Emirates", text(afe, R.id.Country));
        assertEquals("Variations : Yes", text(afe, R.id.Variations));
        assertEquals("Vendor Name : Gulf Interiors", text(afe, R.id.VendorName));
        assertEquals("Vendor Code : V-2231", text(afe, R.id.VendorCode));
        assertEquals("Budget Balance Available : 250000", text(afe, R.id.BudgetBalanceAvailable));
        assertEquals("Cost Center : CC-410", text(afe, R.id.CostCenter));
        // Capex 1,000,000 plus working capital 234,567.89 gives the total of 1,234,567.89. Grouped
        // amounts show decimals only when there is a fraction.
        assertEquals("AED 1,000,000", text(afe, R.id.Capexamount));
        assertEquals("AED 234,567.89", text(afe, R.id.WorkingCapital));
        assertEquals("AED 1,234,567.89", text(afe, R.id.AFETotalAmount));
        assertEquals("AED 50,000", text(afe, R.id.OpexAmount));
        assertEquals("Approved By : Rami Khoury", text(afe, R.id.ApprovedBy));
        assertEquals("<p>Fit-out of the <b>Marina</b> office.</p>", html(afe, R.id.web));
        assertEquals("Key Highlights", text(afe, R.id.ProjectBenfitsLabel));
        assertEquals("<ul><li>Move in by July</li></ul>", html(afe, R.id.ProjectBenfits));
        assertEquals("28-11-2026", text(afe, R.id.CreatedDate));
        assertEquals("By : Huda Salem", text(afe, R.id.CreatedBy));
        assertTrue(shown(afe, R.id.GiamsApprove));
        // All five HTML sections on a details screen are TouchyWebView instances.
        for (int web : new int[] {R.id.web, R.id.budgetDescriptionWebView, R.id.ProjectBenfits, R.id.CapexandFinancialReturns, R.id.Conclusion}) {
            assertTrue(afe.findViewById(web) instanceof TouchyWebView);
        }

        // The star opens the popup with the executive summary and group recommendation, and Done
        // finishes it.
        Giams_popupActivity popup = click(afe, R.id.star, Giams_popupActivity.class);
        assertEquals("<p>Fit-out within budget.</p>", html(popup, R.id.ExecutiveSummaryWebView));
        assertEquals("<p>Group recommends approval.</p>", html(popup, R.id.GroupRecommendationsWebView));
        popup.findViewById(R.id.done).performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void webViewOnAShortPageLeavesTheScrollToItsParent() {
        // The one-element array lets the anonymous parent record the last disallow flag it
        // receives.
        boolean[] disallowed = new boolean[1];
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication()) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
            }
        };
        TouchyWebView web = new TouchyWebView(RuntimeEnvironment.getApplication());
        parent.addView(web);
        // The view is measured at exactly 400 by 400 with nothing loaded. An over-scroll clamped
        // vertically (clampedY true) must then leave the parent free to intercept, so the recorded
        // flag stays false.
        web.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        web.onOverScrolled(0, 0, false, true);
        assertFalse(disallowed[0]);
    }

    @Test
    public void allModeListsEveryRecordReadOnlyAndHidesAMissingSummary() {
        // In the all view the first AFE shows a zero amount as "USD 0", so the currency comes from
        // the record.
        GIAMSListActivity records = all(open(R.id.Afex), 2);
        assertEquals("Warehouse Racking / 1200 - elreDor Logistics / USD 0", row(list(records), 0));
        GIAMSDetailsActivity afe = details(records, 0);
        // A read-only record hides both decision buttons. Variations, Conclusion and the capex
        // financial returns sections are also hidden for this record.
        assertFalse(shown(afe, R.id.GiamsApprove));
        assertFalse(shown(afe, R.id.GiamsReject));
        assertFalse(shown(afe, R.id.Variations));
        assertFalse(shown(afe, R.id.Conclusionlayout));
        assertFalse(shown(afe, R.id.CapexFinancialReturnslayout));
        assertEquals("<p>Safer storage.</p>", html(afe, R.id.ProjectBenfits));

        Giams_popupActivity popup = click(afe, R.id.star, Giams_popupActivity.class);
        // When the record has no summary, both popup web views are hidden.
        assertFalse(shown(popup, R.id.ExecutiveSummaryWebView));
        assertFalse(shown(popup, R.id.GroupRecommendationsWebView));
    }

    @Test
    public void budgetLinkCapexDetails() {
        GIAMSListActivity records = open(R.id.Capex);
        assertEquals("Delivery Vans / 1200 - elreDor Logistics / AED 450,000", row(list(records), 0));
        GIAMSDetailsActivity capex = details(records, 0);
        // For a Capex record the AfeType field shows the country. The amount label reads Budgeted
        // Amount: 500,000 budgeted, 450,000 as total.
        assertEquals("United Arab Emirates", text(capex, R.id.AfeType));
        assertEquals("Budgeted Amount", text(capex, R.id.CapexAmountLabel));
        assertEquals("AED 500,000", text(capex, R.id.Capexamount));
        assertEquals("AED 50,000.50", text(capex, R.id.WorkingCapital));
        assertEquals("AED 450,000", text(capex, R.id.AFETotalAmount));
        assertEquals("Spend Type : Capital", text(capex, R.id.spendType));
        assertEquals("VAT Charge Code : V5", text(capex, R.id.vatCharge));
        assertTrue(shown(capex, R.id.totalUnUtilized));
        // The web section layout is hidden for Capex, while the main description still loads into
        // web.
        assertFalse(shown(capex, R.id.weblayouts));
        assertEquals("<p>Six delivery vans.</p>", html(capex, R.id.web));
    }

    @Test
    public void internalNoteDetails() {
        GIAMSDetailsActivity note = details(open(R.id.InternalNotes), 0);
        assertEquals("1000 - elreDor Holding", text(note, R.id.CompanyCode));
        // An internal note relabels the amount, hides the total cell, and reuses the benefits
        // section under the Proposal label.
        assertEquals("Amount", text(note, R.id.CapexAmountLabel));
        assertEquals("AED 75,000", text(note, R.id.Capexamount));
        assertFalse(shown(note, R.id.AFETotalAmountCell));
        assertEquals("Proposal", text(note, R.id.ProjectBenfitsLabel));
        assertEquals("<p>Gold package.</p>", html(note, R.id.ProjectBenfits));
        assertFalse(shown(note, R.id.CapexFinancialReturnslayout));
        assertEquals("Maya Aziz", text(note, R.id.BusinessInitiator));
    }

    @Test
    public void revisionsInTheirAfeAndCapexForms() {
        GIAMSListActivity records = open(R.id.Revisions);
        // Revision rows have only two lines, with no amount.
        assertEquals("Marina Fit-out Revision 1 / 1100 - elreDor Properties", row(list(records), 0));
        GIAMSDetailsActivity afeRevision = details(records, 0);
        assertEquals("AFE Total Amount", text(afeRevision, R.id.AFETotalAmountLabel));
        assertEquals("AED 1,000,000", text(afeRevision, R.id.Capexamount));
        assertEquals("AED 234,567.89", text(afeRevision, R.id.WorkingCapital));
        assertEquals("AED 1,234,567.89", text(afeRevision, R.id.AFETotalAmount));
        // An AFE revision shows the original amounts alongside the new capex of 1,200,000 and the
        // new AFE total of 1,500,000.
        assertEquals("AED 1,200,000", text(afeRevision, R.id.NewCapex));
        assertEquals("AED 1,500,000", text(afeRevision, R.id.TotalAFE));
        assertEquals("<p>Scope grew.</p>", html(afeRevision, R.id.web));

        // The second revision, found in the all view, uses the Capex form: 450,000 plus 30,000
        // gives the new capex amount of 480,000.
        GIAMSDetailsActivity capexRevision = details(all(records, 2), 0);
        assertEquals("This Capex Amount", text(capexRevision, R.id.CapexAmountLabel));
        assertEquals("AED 450,000", text(capexRevision, R.id.Capexamount));
        assertEquals("AED 30,000", text(capexRevision, R.id.WorkingCapital));
        assertEquals("New Capex Amount", text(capexRevision, R.id.AFETotalAmountLabel));
        assertEquals("AED 480,000", text(capexRevision, R.id.AFETotalAmount));
        assertFalse(shown(capexRevision, R.id.Capexlayout));
    }

    @Test
    public void emptyListClearsTheTypeCount() {
        signInAs("005A00000002");
        menu = click(dashboard(), R.id.gimas, GIAMSActivity.class);
        // Set to 5 just before opening the list, so the 0 read afterwards comes from the list's
        // empty result.
        DashBoardActivity.AFECount = 5;
        GIAMSListActivity records = loaded(click(menu, R.id.Afex, GIAMSListActivity.class));
        assertTrue(shown(records, R.id.NoPendingRequests));
        assertEquals(0, DashBoardActivity.AFECount);
    }

    @Test
    public void approvalErrorShowsTheServerMessage() {
        GIAMSListActivity records = open(R.id.InternalNotes);
        GIAMSDetailsActivity first = details(records, 0);
        // The same record is opened on two screens. The first approval succeeds, and the second
        // gets the server's error, which appears as an alert under the fixed title.
        GIAMSDetailsActivity second = details(records, 0);
        decide(first, R.id.GiamsApprove, "");
        decide(second, R.id.GiamsApprove, "");
        returnResult(records, second);
        assertEquals("Work item 04i006 does not exist or is no longer pending", alert("Some thing went wrong"));
    }
}
