/*
 * Robolectric tests of the way into the app. They cover launching LoginActivity, logging in
 * against host.server and importing the account's folders, templates and files into Realm and
 * external storage, login with low storage, refused logins, password reset, the register and about
 * links, the runtime permission prompt and the tutorial pager. Each test gets a new AppHost in
 * setUp and stops it in tearDown. Tests that need a session go through AppHost.logIn, whose
 * returned intent some of them check. Two static helpers turn documents into display names and
 * search a view tree for the first view of a given type.
 */
package com.mellarel.grdandroid;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellarel.grdandroid.application.MyApplication;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.utils.SessionManager;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void startShowsTheLoginScreenAfterTheLicenceIsRefused() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.findViewById(R.id.login_button).isShown());
        assertNotNull(MyApplication.getInstance());
        // The default Realm configuration must already be set up with schema version 2 when the
        // login screen starts.
        assertEquals(2, Realm.getDefaultConfiguration().getSchemaVersion());
        // Initialising PDF viewing with this key string must throw
        // InvalidPSPDFKitLicenseException; reaching fail() means the key was accepted.
        try {
            PSPDFKit.initialize(login, "YOUR_PSPDFKIT_LICENSE_KEY");
            fail();
        } catch (InvalidPSPDFKitLicenseException expected) {
        }
    }

    @Test
    public void goodLoginImportsTheTreeDownloadsTheFilesAndOpensTheTutorial() throws Exception {
        // The phone number is set on the server before login, so the assertion below shows that
        // the import copies it into the Realm user.
        host.server.user(AppHost.EMAIL).phoneNumber = "555-0100";
        Intent next = AppHost.logIn(AppHost.EMAIL, AppHost.PASSWORD);

        assertEquals(ScreenSliderPagerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(new SessionManager(MyApplication.getInstance()).isLoggedIn());
        RealmController realm = RealmController.getInstance();
        assertEquals(host.server.user(AppHost.EMAIL).token, realm.getUser().getToken());
        assertEquals("555-0100", realm.getUser().getPhoneNumber());
        // Both lists are compared in order, so this also checks the order in which the import
        // stores the root folders.
        assertEquals(Arrays.asList("Daily Forms", "Safety"), names(realm.getDocuments("root")));
        List<Document> daily = realm.getDocuments("root/Daily Forms");
        assertEquals(Arrays.asList("Vehicle Check", "Site Inspection"), names(daily));
        for (Document template : daily) {
            assertNotNull(template.getDocumentDetails().getTemplateDetails());
            // Files are stored with spaces turned into underscores, so a name such as "Vehicle
            // Check.pdf" is looked for as getrdone/Vehicle_Check.pdf.
            String name = template.getDocumentDetails().getFileName().replace(" ", "_");
            // The file name is passed as the assertion message, so a failure names the file that
            // is missing or empty.
            assertTrue(name, new File(Environment.getExternalStorageDirectory(), "getrdone/" + name).length() > 0);
        }
    }

    @Test
    public void anAccountWithNoFilesYetLogsIn() throws Exception {
        // With the files under these two ids removed, login must still complete and reach the
        // tutorial.
        host.server.deleteFile("1");
        host.server.deleteFile("4");
        assertEquals(ScreenSliderPagerActivity.class.getName(), AppHost.logIn(AppHost.EMAIL, AppHost.PASSWORD).getComponent().getClassName());
    }

    @Test
    public void littleFreeStorageImportsTheDataWithoutTheFiles() throws Exception {
        // 50 MB free, in blocks of 4 kB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 12800, 12800);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_input)).setText(AppHost.EMAIL);
        ((EditText) login.findViewById(R.id.password_input)).setText(AppHost.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // The low-storage prompt is a framework AlertDialog, not the support one, and it appears
        // only after the login response arrives, hence the polling.
        AppHost.waitFor(() -> "Low storage".equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        // Accepting the prompt continues the import without downloading any files.
        AppHost.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(ScreenSliderPagerActivity.class.getName(), AppHost.nextStartedActivity().getComponent().getClassName());
        // The loading dialog is gone with the import.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(RealmController.getInstance().getDocumentByName("Vehicle Check"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "getrdone/Vehicle_Check.pdf").exists());
    }

    @Test
    public void refusedLoginShowsTheServiceMessageAndEmptyFieldsGetErrors() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.email_input);
        EditText password = login.findViewById(R.id.password_input);
        // Clicking with both fields empty must set errors on both of them.
        login.findViewById(R.id.login_button).performClick();
        assertNotNull(email.getError());
        assertNotNull(password.getError());

        email.setText(AppHost.EMAIL);
        password.setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        // The refusal comes back asynchronously, so the test waits for a toast before reading its
        // text.
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void resetPasswordSendsTheEmailToTheService() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.reset_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input field has no known id here, so it is found by type in the dialog's
        // view tree.
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(field.getError());
        // An empty address sets an error and leaves the dialog open.
        assertTrue(dialog.isShowing());

        field.setText(AppHost.EMAIL);
        AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The server must record exactly one reset request, for this address.
        assertEquals(Arrays.asList(AppHost.EMAIL), host.server.resetRequests());
        assertEquals("A reset password request is sent to your email address", ShadowToast.getTextOfLatestToast());
        // A successful request dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void registerOpensTheBrowserAndAboutShowsTheCredits() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_link).performClick();
        Intent browser = AppHost.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The signup page is opened as a browsable VIEW intent for an external browser.
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://cms.app-portal.example/signup/", browser.getDataString());

        login.findViewById(R.id.about_us).performClick();
        // The about screen is a platform fragment, so that fragment manager's pending transactions
        // are run before looking it up by its tag.
        login.getFragmentManager().executePendingTransactions();
        View about = login.getFragmentManager().findFragmentByTag("tag").getView();
        TextView credits = about.findViewById(R.id.credits);
        // LinkMovementMethod makes the links in the credits text clickable.
        assertTrue(credits.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void deniedPermissionsAreAskedAgainOrCloseTheApp() {
        // Only storage is denied, yet the activity must ask for all three permissions together, in
        // this order.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        assertArrayEquals(asked, shadowOf(login).getLastRequestedPermission().requestedPermissions);

        deny(login, asked);
        // The positive button of the explanation dialog asks again, so the activity stays open.
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(login.isFinishing());
        deny(login, asked);
        // The negative button finishes the activity.
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(login.isFinishing());
    }

    /** Answers the pending permission request as the system does, with the storage one denied. */
    private static void deny(Activity activity, String[] asked) {
        // The framework delivers permission requests as an activity started for a result, so the
        // pending request is picked up as a started intent.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The names and results arrays line up index by index: storage is denied and the two
        // location permissions are granted.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void tutorialPagesBackAndSkipOpensTheMainScreen() throws Exception {
        AppHost.logIn(AppHost.EMAIL, AppHost.PASSWORD);
        ActivityController<ScreenSliderPagerActivity> controller = Robolectric.buildActivity(ScreenSliderPagerActivity.class).setup();
        ScreenSliderPagerActivity tutorial = controller.get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        // The pager has seven pages.
        assertEquals(7, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        // Back on page 3 moves to page 2 instead of leaving the tutorial.
        tutorial.onBackPressed();
        assertEquals(2, pager.getCurrentItem());

        tutorial.findViewById(R.id.skip_button).performClick();
        Intent main = AppHost.nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Back to the main screen already open (from the drawer), not a second one on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                main.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Skipping also finishes the tutorial, so it does not stay behind the main screen.
        assertTrue(tutorial.isFinishing());
    }

    /**
     * Collects display names in list order, so comparisons against these names also check
     * ordering.
     */
    private static List<String> names(List<Document> documents) {
        List<String> names = new ArrayList<>();
        for (Document document : documents) {
            names.add(document.getDisplayName());
        }
        return names;
    }

    /**
     * Depth-first search that checks a view before its children and returns the first match in
     * tree order, or null when no view in the tree has the type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
