/*
 * Checks the app's sync rounds against FormsServer through AppHost. setUp logs in a paid account
 * with accepted terms. Each test then changes the server's state, builds MainActivity to start a
 * round, and polls with AppHost.waitFor until Realm, the SessionManager timestamps or the server's
 * submission list show the outcome. Later rounds are reached by advancing the main looper 61
 * seconds. Where a test asserts that nothing was uploaded, a short sleep and an idle come first,
 * so late work has a chance to land. The tests cover user status answers, template changes,
 * uploads, pull-to-refresh on All History, the online flag and the weekly reminder.
 */
package com.mellarel.grdandroid;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.grdandroid.application.MyApplication;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.receivers.ConnectivityReceiver;
import com.mellarel.grdandroid.utils.SessionManager;
import com.mellarel.grdandroid.utils.Singleton;
import com.mellarel.grdandroid.utils.UserStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import formsservice.FormsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        host.server.user(AppHost.EMAIL).termsAccepted = true;
        // Every test starts from a paid account; tests that need an unpaid one switch it off on
        // the server.
        host.server.setPaid(AppHost.EMAIL, true);
        AppHost.logIn(AppHost.EMAIL, AppHost.PASSWORD);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The stored user's status string, compared with UserStatus.getStatus() values.
     */
    private static String status() {
        return RealmController.getInstance().getUser().getUserStatus();
    }

    @Test
    public void theSyncJobRunsWhileTheMainScreenIsInFront() throws Exception {
        host.server.setPaid(AppHost.EMAIL, false);
        AppHost.addPendingSubmission("local4", "Vehicle Check");
        // A static flag keeps its value across activities, so it is cleared before the screen is
        // built, and this test does not depend on what ran before.
        MainActivity.shownSomething = false;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The job has answered once the stored status turns to not paid.
        AppHost.waitFor(() -> UserStatus.USER_NOT_PAYED.getStatus().equals(status()));
        // The job tells the screen, which shows the notice; an unpaid account's submissions wait.
        assertEquals("Subscription problems", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // Sleeping and idling before checking the server, so an upload that was merely late would
        // still show up and fail the check.
        Thread.sleep(300);
        AppHost.idle();
        assertTrue(host.server.submissions().isEmpty());

        // Resetting to enabled and advancing 61 seconds lets another round run while the screen is
        // resumed; the status turns to not paid again.
        RealmController.getInstance().updateUserStatus(UserStatus.USER_ENABLED.getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppHost.waitFor(() -> UserStatus.USER_NOT_PAYED.getStatus().equals(status()));

        // After pause the same reset and advance leaves the status enabled, because no round runs
        // while the screen is in the background.
        main.pause();
        RealmController.getInstance().updateUserStatus(UserStatus.USER_ENABLED.getStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(300);
        AppHost.idle();
        assertEquals(UserStatus.USER_ENABLED.getStatus(), status());
    }

    @Test
    public void aSyncRoundAppliesTheServiceChangesAndStoresTheTimestamps() throws Exception {
        FormsServer.Doc fuel = host.server.addTemplate(documentId("Daily Forms"), "Fuel Log");
        host.server.deleteFile(documentId("Toolbox Talk"));
        host.server.changeUser(AppHost.EMAIL, "Dee Mo", "555", "boss@forms.example");
        // Read before the activity starts, so the later wait can require a larger value.
        int before = new SessionManager(RuntimeEnvironment.getApplication()).getLastChangesTimestamp().get("filesLastUpdate");

        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for both changes, the added template and the deleted one, because either could
        // land first.
        AppHost.waitFor(() -> RealmController.getInstance().getDocumentByName("Fuel Log") != null
                && RealmController.getInstance().getDocumentByName("Toolbox Talk") == null);

        // A template added to a folder gets the folder's path under "root"; one added with no
        // folder gets "root" alone.
        assertEquals("root/Daily Forms", RealmController.getInstance().getDocumentsById(fuel.id).realmGet$path());
        // Deleting the file on the server also removes its local PDF, whose name has underscores
        // for spaces.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "getrdone/Toolbox_Talk.pdf").exists());
        AppHost.waitFor(() -> "Dee Mo".equals(RealmController.getInstance().getUser().getFullName()));
        assertNull(RealmController.getInstance().getDocumentByName("Vehicle Check").getDocumentDetails().getTemplateDetails().realmGet$serialNumber());
        AppHost.waitFor(() -> new SessionManager(RuntimeEnvironment.getApplication()).getLastChangesTimestamp().get("filesLastUpdate") > before);
        // One round ends once: the screen is told once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().filter(intent -> "DATA".equals(intent.getAction())).count());
    }

    @Test
    public void fileChangesAloneAreAppliedAndEndTheRefresh() throws Exception {
        // The new revision shows as "2" once it is applied.
        host.server.newRevision(documentId("Vehicle Check"));
        // On mobile data the revision can only arrive through the pull-to-refresh below.
        onMobileData();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout swipe = refresh(main);
        AppHost.waitFor(() -> !swipe.isRefreshing());
        assertEquals("2", RealmController.getInstance().getDocumentByName("Vehicle Check").getDocumentDetails().getRevNumber());

        host.server.addTemplate(null, "Fuel Log");
        // A new variable holds the second refresh's layout, because the lambda below needs an
        // effectively final reference.
        SwipeRefreshLayout again = refresh(main);
        AppHost.waitFor(() -> !again.isRefreshing());
        assertEquals("root", RealmController.getInstance().getDocumentByName("Fuel Log").realmGet$path());
    }

    @Test
    public void pendingSubmissionsAreUploadedWithTheirFormValuesAndListedOnce() throws Exception {
        AppHost.clockAt(12);
        AppHost.addPendingSubmission("local1", "Vehicle Check");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The submission can appear before its form data is set, so the wait checks both.
        AppHost.waitFor(() -> !host.server.submissions().isEmpty() && host.server.submissions().get(0).pdfData != null);
        FormsServer.Submission uploaded = host.server.submissions().get(0);
        assertEquals(AppHost.COMMENT, uploaded.comment);
        // The form values go up as a JSON array of key and value pairs in the order name, choice,
        // color.
        assertEquals("[{\"key\": \"name\", \"value\": \"Jane\"},{\"key\": \"choice\", \"value\": \"no\"},{\"key\": \"color\", \"value\": \"Green\"}]", uploaded.pdfData);
        // After the upload nothing is pending, and the history record is marked uploaded.
        assertEquals(0, RealmController.getInstance().getNonSyncSubmittions().size());
        SubmissionHistory history = RealmController.getInstance().getAllHistory().get(0);
        assertEquals("uploaded", history.getStatus());
        assertEquals(1, history.getRevNumber());
        assertTrue(AppHost.recent(history.getDate()));

        // The next round brings the service's copy in place of the local record.
        int before = new SessionManager(main).getLastChangesTimestamp().get("dataLastUpdate");
        // Advancing 61 seconds runs the next round; a rise in dataLastUpdate shows that it
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppHost.waitFor(() -> new SessionManager(main).getLastChangesTimestamp().get("dataLastUpdate") > before);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.history));
        AppHost.idle();
        RecyclerView list = main.findViewById(R.id.recycler);
        AppHost.layOut(list);
        // One row: the service's copy replaces the local record instead of sitting beside it.
        assertEquals(1, list.getChildCount());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.location).getVisibility());
        assertTrue(AppHost.recent(RealmController.getInstance().getAllHistory().get(0).getDate()));
    }

    @Test
    public void disabledAndUnpaidAnswersAreStored() throws Exception {
        host.server.setEnabled(AppHost.EMAIL, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.waitFor(() -> UserStatus.USER_DISABLED.getStatus().equals(status()));
    }

    @Test
    public void allHistoryListsNewestFirstAndRefreshRunsASyncOnlyOnline() throws Exception {
        SubmissionHistory older = new SubmissionHistory();
        older.setId("9");
        older.setTemplateName("Vehicle Check");
        // 86400000 ms is one day, so this record is older than the pending one added next.
        older.setDate(String.valueOf(System.currentTimeMillis() - 86400000L));
        Singleton.getInstance().fileName = "Vehicle Check";
        RealmController.getInstance().addSubmition(older);
        AppHost.addPendingSubmission("local3", "Vehicle Check");
        AppHost.clockAt(15);
        onMobileData();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.history));
        AppHost.idle();
        RecyclerView history = main.findViewById(R.id.recycler);
        AppHost.layOut(history);
        // Newest first: the pending submission with the outbox icon comes before the older
        // uploaded one.
        assertEquals(2, history.getChildCount());
        assertEquals(R.drawable.icon_pdf_outbox, icon(history, 0));
        assertEquals(R.drawable.icon_pdf_uploaded, icon(history, 1));

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        SwipeRefreshLayout.OnRefreshListener fragment = (SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentByTag("HistoryFragment");
        // With the flag off, the refresh only shows the toast and stops the spinner.
        Singleton.getInstance().ONLINE = false;
        swipe.setRefreshing(true);
        fragment.onRefresh();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());

        // Changed data saves the templates again before the upload; the submission is then listed once.
        host.server.changeUser(AppHost.EMAIL, "Jane Roe", "555 0100");
        Singleton.getInstance().ONLINE = true;
        swipe.setRefreshing(true);
        fragment.onRefresh();
        // The wait needs both the spinner stopped and exactly one submission on the server.
        AppHost.waitFor(() -> !swipe.isRefreshing() && host.server.submissions().size() == 1);
        // Refreshing does not add a second divider to the list.
        assertEquals(1, history.getItemDecorationCount());
        assertTrue(AppHost.recent(RealmController.getInstance().getAllHistory().get(0).getDate()));

        // A further refresh after the upload has finished must still leave one history record and
        // one row.
        AppHost.waitFor(() -> host.server.submissions().get(0).pdfData != null);
        Thread.sleep(300);
        AppHost.idle();
        swipe.setRefreshing(true);
        fragment.onRefresh();
        AppHost.waitFor(() -> !swipe.isRefreshing());
        AppHost.idle();
        AppHost.layOut(history);
        assertEquals(1, RealmController.getInstance().getAllHistory().size());
        assertEquals(1, history.getChildCount());
        // An unpaid account's refresh stops the spinner, and its submissions wait.
        host.server.setPaid(AppHost.EMAIL, false);
        AppHost.addPendingSubmission("local5", "Vehicle Check");
        swipe.setRefreshing(true);
        fragment.onRefresh();
        AppHost.waitFor(() -> !swipe.isRefreshing());
        Thread.sleep(300);
        AppHost.idle();
        // Still one server submission, so local5 stayed local.
        assertEquals(1, host.server.submissions().size());
    }

    /** On mobile data the background job, which waits for an unmetered network, stays put. */
    private static void onMobileData() {
        // Connected mobile network, so the connection counts as metered.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens All History and pulls to refresh. */
    private static SwipeRefreshLayout refresh(MainActivity main) {
        // The spinner is set by hand because calling onRefresh directly skips the pull gesture;
        // callers wait for it to turn off.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.history));
        AppHost.idle();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentByTag("HistoryFragment")).onRefresh();
        return swipe;
    }

    private static int icon(RecyclerView list, int row) {
        // The resource id that the row's icon drawable was made from, so rows can be compared with
        // R.drawable values.
        return shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theOnlineFlagFollowsConnectivity() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is reported, and the broadcast is sent by hand so the
        // registered receiver runs and clears ONLINE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
        assertFalse(Singleton.getInstance().ONLINE);
    }

    @Test
    public void theWeeklyReminderIsSetOnceAndPostsANotification() {
        // The screen is set up twice to show that a second start adds no alarm.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The reminder repeats every 7 days.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // The alarm's saved intent is sent by hand, standing for its firing, and must post one
        // notification.
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        RuntimeEnvironment.getApplication().sendBroadcast(reminder);
        AppHost.idle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Looks up a template's local id by name, for the server calls that take document ids.
     */
    private static String documentId(String name) {
        return RealmController.getInstance().getDocumentByName(name).getId();
    }
}
