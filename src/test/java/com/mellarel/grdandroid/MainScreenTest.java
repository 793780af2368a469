/*
 * Robolectric tests of MainActivity after a successful login. They cover folder navigation and
 * back, the drawer's destinations, the terms screen, the account-status dialogs, notification
 * emails in settings, a template's options sheet, logout with pending uploads and the portal
 * button. setUp marks the terms accepted on host.server and logs in, so each launch starts from an
 * imported account. The tests read the screen through the launch, list, rows and title helpers.
 */
package com.mellarel.grdandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.models.RealmString;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Terms are accepted on the server before login, so launches open on the list; the terms
        // test clears the flag locally to reach the Terms screen.
        host.server.user(AppHost.EMAIL).termsAccepted = true;
        AppHost.logIn(AppHost.EMAIL, AppHost.PASSWORD);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the activity's asynchronous loading finish before the tests look at its
        // views.
        AppHost.idle();
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.document_recycler);
        // A RecyclerView has no child views until it is laid out, so every read of the list goes
        // through this layout step.
        AppHost.layOut(list);
        return list;
    }

    /**
     * Folder rows and file rows use different name views, so each row is tried with the folder id
     * first and then the file id. A row with neither would throw.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.row_displayName);
            if (name == null) {
                name = list.getChildAt(i).findViewById(R.id.file_display_name);
            }
            rows.add(name.getText().toString());
        }
        return rows;
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void foldersOpenInPlaceAndBackGoesUpALevel() {
        // An extra folder is created inside Daily Forms directly in Realm, to test navigating a
        // second level down.
        Document archive = new Document();
        archive.setId("a1");
        archive.setPath("root/Daily Forms");
        archive.setDisplayName("Archive");
        archive.setType("directory");
        // copyToRealm stores the unmanaged Document, and Realm writes must run inside a
        // transaction.
        RealmController.getInstance().getRealm().executeTransaction(realm -> realm.copyToRealm(archive));
        MainActivity main = launch();
        RecyclerView list = list(main);
        List<String> expected = new ArrayList<>();
        Collections.addAll(expected, "Daily Forms", "Safety");
        assertEquals(expected, rows(list));
        // The count on the Daily Forms row must read "2".
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.row_item_count)).getText().toString());

        AppHost.click(list.getChildAt(0));
        list = list(main);
        // Opening a folder replaces the list in place and moves the shared PATH one level down.
        assertEquals("root/Daily Forms", Singleton.getInstance().PATH);
        assertEquals("Daily Forms", title(main));
        assertEquals("Vehicle Check", rows(list).get(0));
        assertEquals("rev1", ((TextView) list.getChildAt(0).findViewById(R.id.rev_number)).getText().toString());

        // The third row of Daily Forms is the Archive folder added above.
        AppHost.click(list.getChildAt(2));
        assertEquals("Archive", title(main));
        // Each back press goes up one level, restoring PATH and the title until the root shows the
        // app name again.
        main.onBackPressed();
        assertEquals("root/Daily Forms", Singleton.getInstance().PATH);
        assertEquals("Daily Forms", title(main));
        main.onBackPressed();
        assertEquals("root", Singleton.getInstance().PATH);
        assertEquals(main.getString(R.string.app_name), title(main));
        assertEquals(expected, rows(list(main)));
    }

    @Test
    public void drawerItemsReachTheirScreens() {
        MainActivity main = launch();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selecting a drawer item replaces the content fragment, so each selection is followed by
        // an idle before checking which tagged fragment is visible.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.history));
        AppHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("HistoryFragment").isVisible());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.settings));
        AppHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SettingFragment").isVisible());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.home));
        AppHost.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("documentList").isVisible());
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.about_us));
        // About is shown through the platform fragment manager, which needs its own pending
        // transactions run.
        main.getFragmentManager().executePendingTransactions();
        assertNotNull(main.getFragmentManager().findFragmentByTag("tag"));
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.tutorial));
        assertEquals(ScreenSliderPagerActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsMustBeTickedAndAreAcceptedOnTheServiceAndLocally() throws Exception {
        // The local user's flag is cleared so that launch shows the Terms fragment, even though
        // the server says the terms were accepted.
        RealmController.getInstance().getRealm().executeTransaction(realm -> RealmController.getInstance().getUser().setTerms_accepted(false));
        MainActivity main = launch();
        Fragment terms = main.getSupportFragmentManager().findFragmentByTag("Terms");
        AppHost.click(terms.getView().findViewById(R.id.accept));
        assertEquals("You need to accept Terms & Conditions", ShadowToast.getTextOfLatestToast());
        // Without the tick the click only shows a toast and the terms fragment stays.
        assertTrue(terms.isAdded());

        ((CheckBox) terms.getView().findViewById(R.id.accept_terms)).setChecked(true);
        // The server flag is cleared too, so the assertion below shows that accepting sends the
        // acceptance to the server.
        host.server.user(AppHost.EMAIL).termsAccepted = false;
        AppHost.click(terms.getView().findViewById(R.id.accept));
        // Acceptance finishes asynchronously; the local flag turning true is the signal to check
        // the server and the fragment.
        AppHost.waitFor(() -> RealmController.getInstance().getUser().isTerms_accepted());
        assertTrue(host.server.termsAccepted(AppHost.EMAIL));
        assertFalse(terms.isAdded());
    }

    @Test
    public void disabledAccountCanOnlyLogOutAndUnpaidGetsANotice() {
        // An unpaid status shows a notice when the screen opens.
        RealmController.getInstance().updateUserStatus(UserStatus.USER_NOT_PAYED.getStatus());
        launch();
        android.app.AlertDialog notice = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Subscription problems", shadowOf(notice).getTitle().toString());

        RealmController.getInstance().updateUserStatus(UserStatus.USER_DISABLED.getStatus());
        launch();
        android.app.AlertDialog disabled = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Account Disabled", shadowOf(disabled).getTitle().toString());
        // The disabled-account dialog cannot be cancelled, so the positive button is the way out;
        // it clears the session and starts LoginActivity.
        assertFalse(shadowOf(disabled).isCancelable());
        AppHost.click(disabled.getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new SessionManager(disabled.getContext()).isLoggedIn());
        assertEquals(LoginActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsShowTheUserAndEditTheNotificationEmails() {
        MainActivity main = launch();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.settings));
        AppHost.idle();
        assertEquals("Settings", title(main));
        View settings = main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();
        assertTrue(((TextView) settings.findViewById(R.id.user_details)).getText().toString().contains(AppHost.EMAIL));

        ((EditText) settings.findViewById(R.id.new_email)).setText("boss@forms.example");
        AppHost.click(settings.findViewById(R.id.add_email));
        // The added address is stored on the user as a RealmString.
        assertTrue(RealmController.getInstance().getUser().getEmailNotificationList().contains(new RealmString("boss@forms.example")));

        RecyclerView emails = settings.findViewById(R.id.email_list);
        AppHost.layOut(emails);
        // The last row is taken as the address just added.
        View row = emails.getChildAt(emails.getChildCount() - 1);
        // The row's stored address goes, whatever was typed into it.
        ((EditText) row.findViewById(R.id.email_input)).setText("typed@forms.example");
        AppHost.click(row.findViewById(R.id.remove_email));
        assertFalse(RealmController.getInstance().getUser().getEmailNotificationList().contains(new RealmString("boss@forms.example")));
    }

    @Test
    public void aTemplateOffersItsFileOptions() {
        MainActivity main = launch();
        AppHost.click(list(main).getChildAt(0));
        // A draft is recorded in the "history" preferences between the two clicks, so it is
        // present when the template's sheet is built.
        main.getSharedPreferences("history", Context.MODE_PRIVATE).edit()
                .putStringSet("key", new HashSet<>(Collections.singleton("Vehicle Check.pdf"))).commit();
        // The first click opened Daily Forms; this one opens the options sheet for its first
        // template.
        AppHost.click(list(main).getChildAt(0));
        Fragment options = main.getSupportFragmentManager().findFragmentByTag("fileOptions");
        Dialog sheet = ((android.support.v4.app.DialogFragment) options).getDialog();
        // With a draft on record, the new-submission button reads "Continue Draft".
        assertEquals("Continue Draft", ((Button) sheet.findViewById(R.id.newSubmit)).getText().toString());

        AppHost.click(sheet.findViewById(R.id.history));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("historyFragment"));
        // Opening the history from the sheet also dismisses the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void logoutUploadsPendingSubmissionsFirstOnlyWhenAskedTo() throws Exception {
        AppHost.clockAt(12);
        MainActivity main = launch();
        AppHost.addPendingSubmission("local2", "Site Inspection");
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.logout));
        // The negative answer logs out without uploading, so the server receives no submissions.
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(new SessionManager(main).isLoggedIn());
        assertTrue(host.server.submissions().isEmpty());

        // The session is created again so logout can be tried a second time.
        new SessionManager(main).createLoginSession(AppHost.EMAIL, AppHost.PASSWORD, host.server.user(AppHost.EMAIL).token);
        // An invalid token makes the upload fail; the test waits for the progress dialog to close,
        // then expects an "Unauthorized" toast and the user still logged in.
        RealmController.getInstance().updateToken("expired");
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.logout));
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Dialog uploading = ShadowDialog.getLatestDialog();
        AppHost.waitFor(() -> !uploading.isShowing());
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        assertTrue(new SessionManager(main).isLoggedIn());

        // With the real token restored, the upload succeeds, the session ends, and no unsynced
        // submissions remain.
        RealmController.getInstance().updateToken(host.server.user(AppHost.EMAIL).token);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.logout));
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.waitFor(() -> !new SessionManager(main).isLoggedIn());
        assertEquals(AppHost.COMMENT, host.server.submissions().get(0).comment);
        assertEquals(0, RealmController.getInstance().getNonSyncSubmittions().size());

        // Logging in again imports the submission with the time it was made.
        while (AppHost.nextStartedActivity() != null) {
            AppHost.idle();
        }
        AppHost.logIn(AppHost.EMAIL, AppHost.PASSWORD);
        // The re-imported entry's date must be recent, which shows it keeps the time the
        // submission was made.
        assertTrue(AppHost.recent(RealmController.getInstance().getAllHistory().get(0).getDate()));
    }

    @Test
    public void theUploadButtonPointsToThePortal() {
        MainActivity main = launch();
        AppHost.click(main.findViewById(R.id.upload));
        // Confirming the dialog opens the portal address in another app.
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("http://portal.example", AppHost.nextStartedActivity().getDataString());
        // Disabling the upload button hides it completely, with GONE rather than INVISIBLE.
        main.enableUploadButton(false);
        assertEquals(View.GONE, main.findViewById(R.id.upload).getVisibility());
    }

    @Test
    public void logoutClearsTheSessionAndTheLoginScreenWipesTheDatabase() {
        // Offline the sync job waits, so no status check answers into the database that the login
        // screen wipes.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity main = launch();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.logout));
        assertFalse(new SessionManager(main).isLoggedIn());
        // With no network, logout still clears the session, finishes the main screen and starts
        // LoginActivity.
        assertTrue(main.isFinishing());
        Intent login = AppHost.nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Starting LoginActivity with the logout's own intent must leave no User in the default
        // Realm.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        assertNull(io.realm.Realm.getDefaultInstance().where(com.mellarel.grdandroid.models.User.class).findFirst());
    }
}
