package com.mellarel.grdandroid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.utils.Singleton;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import formsservice.FormsServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for app tests: the web service stand-in with its demo data, the app pointed at
 * it, free storage, and waiting on the main looper for the app's network callbacks.
 */
class AppHost {
    static final String EMAIL = "demo@forms.example";
    static final String PASSWORD = "demo1234";
    static final String COMMENT = "checked, all fine & done";
    final FormsServer server;
    private final TimeZone timeZone = TimeZone.getDefault();

    AppHost() throws Exception {
        // The app keeps process-wide singletons, which outlive a test in Robolectric's sandbox.
        for (Class<?> type : new Class<?>[]{Singleton.class, RealmController.class}) {
            // Each class must keep a static field named "instance"; a rename fails here with
            // NoSuchFieldException.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = new FormsServer().start();
        server.seedDemo();
        // Read from the server once it has started, so the app's requests reach this instance.
        System.setProperty("api.prefix", server.getApiPrefix());
        // 524288 free blocks of 4 kB, about 2 GB, so a login downloads the files; LoginTest lowers
        // this to test low storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected on Wi-Fi, so the app takes its online paths.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Granted up front so screens don't stop at a permission request; LoginTest denies storage
        // to test that path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Puts the device (and the service, on the same clock) in a time zone where it is now the given
     * hour: at 12 a time read on a 12-hour clock ("12:30") comes out as 00:30, and from 13 a time
     * written on one ("01:30") is 12 hours off.
     */
    static void clockAt(int hour) {
        // Offsets above +14 wrap back by a day: at 0 UTC, hour 15 gives -9 instead of +15, still
        // 15 o'clock locally.
        int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
    }

    /** Whether a stored date (epoch milliseconds) is within five minutes of now. */
    static boolean recent(String date) {
        // Throws NumberFormatException when the date isn't a decimal number of milliseconds.
        return Math.abs(System.currentTimeMillis() - Long.parseLong(date)) < 300000;
    }

    /**
     * Runs only what is already queued on the main looper; it doesn't wait for background work.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view and lets the main looper run what the click posted. */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails after 60 seconds; the 5 ms sleep gives background threads time to post their
        // results.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more pass runs whatever the callback that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Measures and lays out a list on a tall screen, so that its rows exist to be clicked. */
    static void layOut(View list) {
        // measure(0, 0) asks for an unspecified size in both directions; the 1000 x 4000 layout is
        // what gives every row room to be created.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
    }

    static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in through the login screen and waits for the screen it opens next. */
    static Intent logIn(String email, String password) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // A one-element array, because the lambda can only write through an effectively final
        // local.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so it is kept here as the wait
        // ends.
        waitFor(() -> (next[0] = nextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /**
     * Records a filled-in submission of a downloaded template as pending, the way a new
     * submission is kept for upload: its PDF as getrdone/&lt;id&gt;_&lt;template&gt;.
     */
    static void addPendingSubmission(String id, String template) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "getrdone");
        // Stored file names have underscores for spaces: "Toolbox Talk" is read from
        // getrdone/Toolbox_Talk.pdf.
        try (PDDocument pdf = PDDocument.load(new File(folder, template.replace(" ", "_") + ".pdf"))) {
            PDAcroForm form = pdf.getDocumentCatalog().getAcroForm();
            // The template must have fields named name, choice and color; PDFBox returns null for
            // a missing one.
            form.getField("name").setValue("Jane");
            form.getField("choice").setValue("no");
            form.getField("color").setValue("Green");
            // Saved without a .pdf suffix: id local5 and "Toolbox Talk" give
            // getrdone/local5_Toolbox_Talk.
            pdf.save(new File(folder, id + "_" + template.replace(" ", "_")));
        }
        SubmissionHistory pending = new SubmissionHistory();
        pending.setId(id);
        pending.setTemplateName(template);
        // Needs the template already imported, i.e. a login before this call.
        pending.setParentId(RealmController.getInstance().getDocumentByName(template).getId());
        pending.setStatus("pending");
        pending.setComment(COMMENT);
        pending.setDate(String.valueOf(System.currentTimeMillis()));
        Singleton.getInstance().fileName = template;
        RealmController.getInstance().addSubmition(pending);
    }

    void stop() {
        server.stop();
        // Undoes clockAt; the singletons are reset by the next AppHost instead.
        TimeZone.setDefault(timeZone);
    }
}
