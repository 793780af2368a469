/*
 * Drives the template filling screens of MainActivity through Robolectric against the forms
 * service held by AppHost. Each test logs in an account with accepted terms and reaches a
 * template's file options through option(), then fills the form rows that row() finds by hint.
 * Results are checked where the app keeps them: the pending SubmissionHistory in Realm, the filled
 * PDF on external storage read back with PDFBox, and the JSON in the "JSONSubmissionData"
 * preferences. Screens are reached by their fragment tags, so a renamed tag breaks these helpers.
 */
package com.mellarel.grdandroid;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.models.SubmissionHistory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubmitTest {
    /**
     * A new host is made for every test and stopped in tearDown, so no test sees another's server
     * state.
     */
    private AppHost host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // Terms are marked accepted before logIn, so the account the login reads already has them.
        host.server.user(AppHost.EMAIL).termsAccepted = true;
        AppHost.logIn(AppHost.EMAIL, AppHost.PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opens the first template of the first folder and taps one of its file options. */
    private View option(int button) {
        RecyclerView list = main.findViewById(R.id.document_recycler);
        AppHost.layOut(list);
        AppHost.click(list.getChildAt(0));
        // The first click replaces the folder rows with template rows, so the list is laid out
        // again before the second click reads getChildAt(0).
        AppHost.layOut(list);
        AppHost.click(list.getChildAt(0));
        DialogFragment options = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fileOptions");
        AppHost.click(options.getDialog().findViewById(button));
        Fragment form = main.getSupportFragmentManager().findFragmentByTag("SubmitNewFragment");
        // Null when the tapped option opens no "SubmitNewFragment", as with fill_from_previous,
        // whose caller ignores the result.
        return form == null ? null : form.getView();
    }

    /**
     * Every child of the fields group is cast to TextView, so another kind of child throws
     * ClassCastException; a hint that matches no row fails with the field name as the message.
     */
    private TextView row(View form, String field) {
        ViewGroup fields = form.findViewById(R.id.fields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            TextView row = (TextView) fields.getChildAt(i);
            if (field.contentEquals(row.getHint())) {
                return row;
            }
        }
        throw new AssertionError(field);
    }

    /**
     * The index is the zero-based radio position in the "choice" dialog: color 1 shows "Green" and
     * color 2 shows "Blue", as the tests assert.
     */
    private void choose(View form, String field, int index) {
        AppHost.click(row(form, field));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("choice");
        RadioGroup group = dialog.getView().findViewById(R.id.dialog_group);
        ((RadioButton) group.getChildAt(index)).setChecked(true);
        AppHost.click(dialog.getView().findViewById(R.id.select));
    }

    @Test
    public void aFilledAndSignedTemplateIsSavedAsAPendingSubmission() throws Exception {
        // The last known GPS fix is set before the form opens, so the stored submission carries
        // latitude "45.5".
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(-73.6);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        View form = option(R.id.newSubmit);
        // An empty submit only shows a toast naming the missing field.
        AppHost.click(form.findViewById(R.id.submit));
        assertEquals("Please fill in name", ShadowToast.getTextOfLatestToast());

        ((EditText) row(form, "name")).setText("Jane");
        choose(form, "color", 1);
        choose(form, "choice", 1);
        assertEquals("Green", row(form, "color").getText().toString());
        // To the attachments and back: the form is made again with what was filled in.
        AppHost.click(form.findViewById(R.id.attachments));
        AppHost.click(main.findViewById(R.id.attachment));
        // The old form view belongs to the replaced fragment, so it is fetched again before rows
        // are read.
        form = main.getSupportFragmentManager().findFragmentByTag("SubmitNewFragment").getView();
        assertEquals("Jane", row(form, "name").getText().toString());
        ((EditText) form.findViewById(R.id.comment)).setText("all fine");
        AppHost.click(form.findViewById(R.id.sign));
        Fragment signature = main.getSupportFragmentManager().findFragmentByTag("signature");
        View pad = signature.getView().findViewById(R.id.signatureView);
        // The pad gets a fixed 400 by 120 size before saving, so the signature has a nonzero area
        // to draw into.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 120);
        AppHost.click(signature.getView().findViewById(R.id.buttonSave));
        AppHost.click(form.findViewById(R.id.submit));

        // get(0) works because this is the only pending submission.
        SubmissionHistory pending = RealmController.getInstance().getNonSyncSubmittions().get(0);
        assertEquals("Vehicle Check", pending.getTemplateName());
        assertEquals("all fine", pending.getComment());
        assertEquals("45.5", pending.getLatitude());
        assertEquals(1, pending.getRevNumber());
        assertEquals(1, pending.getPageCount());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("documentList").isVisible());
        // The file name joins the submission id and the template name with its space turned into
        // an underscore: id "7" gives "getrdone/7_Vehicle_Check".
        File filled = new File(Environment.getExternalStorageDirectory(), "getrdone/" + pending.getId() + "_Vehicle_Check");
        try (PDDocument pdf = PDDocument.load(filled)) {
            PDAcroForm acroForm = pdf.getDocumentCatalog().getAcroForm();
            assertEquals("Jane", acroForm.getField("name").getValueAsString());
            // The list field stores its choice in brackets, while the second "choice" option reads
            // "no".
            assertEquals("[Green]", acroForm.getField("color").getValueAsString());
            assertEquals("no", acroForm.getField("choice").getValueAsString());
            assertNotNull(acroForm.getField("signature").getWidgets().get(0).getNormalAppearanceStream());
        }
        // The JSON is keyed by submission id; the empty default makes the check fail with the
        // stored text as its message.
        String data = main.getSharedPreferences("JSONSubmissionData", 0).getString(pending.getId(), "");
        assertTrue(data, data.contains("{\"key\":\"color\",\"value\":\"Green\"}"));
    }

    @Test
    public void aDraftIsKeptAndContinued() {
        View form = option(R.id.newSubmit);
        ((EditText) row(form, "name")).setText("Half done");
        // Saving a draft closes the form without making a pending submission, as the last
        // assertion shows.
        AppHost.click(form.findViewById(R.id.save_draft));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("SubmitNewFragment"));

        // Back returns to the document list, so option() can open the same template and find the
        // draft's name again.
        main.onBackPressed();
        form = option(R.id.newSubmit);
        assertEquals("Half done", row(form, "name").getText().toString());
        assertEquals(0, RealmController.getInstance().getNonSyncSubmittions().size());
    }

    @Test
    public void fillFromPreviousStartsFromAnEarlierSubmission() {
        View form = option(R.id.newSubmit);
        ((EditText) row(form, "name")).setText("Jane");
        choose(form, "color", 2);
        AppHost.click(form.findViewById(R.id.submit));
        main.onBackPressed();

        // This option shows the history list rather than the form, so its null result is ignored.
        option(R.id.fill_from_previous);
        RecyclerView history = main.findViewById(R.id.history_recycler);
        AppHost.layOut(history);
        // Tapping the earlier submission reopens the form filled with its values.
        AppHost.click(history.getChildAt(0));
        form = main.getSupportFragmentManager().findFragmentByTag("SubmitNewFragment").getView();
        assertEquals("Jane", row(form, "name").getText().toString());
        assertEquals("Blue", row(form, "color").getText().toString());
    }
}
