/*
 * Builds each component on its own through Robolectric controllers, with no screen that would
 * normally start it. It then checks what the component leaves behind through shadows: an
 * activity's result code and intent, the latest dialog and toast, and the notifications posted to
 * the manager.
 */
package com.elredor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Screens and the service that something starts by intent: jobs 8, 13 and 14. */
@RunWith(RobolectricTestRunner.class)
public class StartedByIntentTest {

    @Test
    public void commentConfirmReturnsTheTextAndCancelReturnsNothing() {
        // setup runs the lifecycle up to a resumed, visible activity, so its views can be found
        // and clicked.
        CommentAlert alert = Robolectric.buildActivity(CommentAlert.class).setup().get();
        ((EditText) alert.findViewById(R.id.Comments)).setText("looks fine");
        alert.findViewById(R.id.Confirm).performClick();
        assertTrue(alert.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(alert).getResultCode());
        assertEquals("looks fine", shadowOf(alert).getResultIntent().getStringExtra("Comments"));

        // A second activity is needed because the first is already finishing; cancelling must give
        // RESULT_CANCELED and no result intent at all.
        CommentAlert cancelled = Robolectric.buildActivity(CommentAlert.class).setup().get();
        cancelled.findViewById(R.id.Cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }

    @Test
    public void esPopupApproveAsksThenClosesWithToast() {
        ES_popupActivity popup = Robolectric.buildActivity(ES_popupActivity.class).setup().get();
        popup.findViewById(R.id.Approve).performClick();
        // The Approve click must only show a confirmation dialog; getLatestDialog fetches the one
        // most recently shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to Approve ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Work from the positive click may be queued on the main looper; idling runs it, so that
        // finish and the toast have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isFinishing());
        assertEquals("Approved..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foregroundServicePostsItsNotificationOnItsChannel() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ForegroundService.class, new Intent(context, ForegroundService.class))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 5000 ms, checking every 20 ms, because the notification can be posted after
        // startCommand returns; on timeout the checks below fail instead.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(manager).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The notification is fetched by id 0, so the service must post under that id.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("channel_id", notification.getChannelId());
        assertEquals("Title", shadowOf(notification).getContentTitle().toString());
        assertEquals("Body", shadowOf(notification).getContentText().toString());
        assertTrue(manager.getNotificationChannel("channel_id") != null);
    }
}
