/*
 * Robolectric tests of the screens that show a chosen document. They cover the PDF viewer for
 * templates and submissions, the submission history list, picture attachments from the camera and
 * the gallery, and the image, web-viewer and external-app paths for other files. Each test starts
 * from what setUp builds: a logged-in MainActivity whose account on host.server holds a PNG, a
 * .docx, a one-page PDF and an extra template. tearDown stops the host afterwards. The history
 * helper sets the Singleton fields that DisplayFragment is shown against, so tests call it before
 * show. Results are read back through fragment tags, Realm queries, started intents, dialogs and
 * toasts.
 */
package com.mellarel.grdandroid;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.fragments.DisplayFragment;
import com.mellarel.grdandroid.fragments.HistoryFragment;
import com.mellarel.grdandroid.map.MapsFragment;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.utils.Singleton;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.ui.PdfFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
    /**
     * Built fresh in setUp for each test and stopped in tearDown.
     */
    private AppHost host;
    /**
     * The activity launched in setUp, after the login has imported the server's files.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // With the terms already accepted on the server, the imported user should not be sent to
        // the Terms screen that MainScreenTest opens by clearing this flag.
        host.server.user(AppHost.EMAIL).termsAccepted = true;
        // A real 8×8 bitmap compressed to PNG gives the image row bytes that can actually be
        // decoded.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        host.server.addFile(null, "Site photo", "photo.png", png.toByteArray());
        // Only the .docx extension matters here: the offline path derives the MIME type from it,
        // so plain text bytes are enough.
        host.server.addFile(null, "Report", "report.docx", "report".getBytes());
        ByteArrayOutputStream manual = new ByteArrayOutputStream();
        // PDFBox builds a PDF with exactly one page, which is why the viewer assertions expect a
        // page count of 1.
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.save(manual);
        }
        host.server.addFile(null, "Manual", "manual.pdf", manual.toByteArray());
        // "Fuel Log" is the template row that the list test binds at adapter position 5.
        host.server.addTemplate(null, "Fuel Log");
        // Logging in must come after the files and template are added, so that the import sees
        // them.
        AppHost.logIn(AppHost.EMAIL, AppHost.PASSWORD);
        // setup() runs the activity through create, start and resume; idle then lets the list's
        // loading finish before any test reads it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Makes template the current document and file name, and stores a history entry with id 7, the
     * current time as its date and a file URL. It then reads back the first stored history as
     * currentHistory and returns it. Later steps change that object inside Realm transactions, so
     * the returned copy is the one from the database, not the unmanaged one built here.
     */
    private SubmissionHistory history(String template) {
        Singleton.getInstance().currentDocument = RealmController.getInstance().getDocumentByName(template);
        Singleton.getInstance().fileName = template;
        SubmissionHistory history = new SubmissionHistory();
        history.setId("7");
        history.setTemplateName(template);
        history.setDate(String.valueOf(System.currentTimeMillis()));
        history.setUrl(host.server.getApiPrefix().replace("/api/", "/files/none"));
        RealmController.getInstance().addSubmition(history);
        return Singleton.getInstance().currentHistory = RealmController.getInstance().getAllHistory().get(0);
    }

    /**
     * Swaps the fragment into the container and idles so the transaction and the document load
     * complete. It then returns the PdfFragment registered under "frag", or null when none was
     * added, which the failed-download test relies on.
     */
    private PdfFragment show(DisplayFragment display) {
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, display).commit();
        AppHost.idle();
        return (PdfFragment) main.getSupportFragmentManager().findFragmentByTag("frag");
    }

    @Test
    public void aDownloadedTemplateIsShownInTheViewerAndCanBeMailed() {
        history("Vehicle Check");
        PdfFragment viewer = show(new DisplayFragment());

        assertEquals(1, viewer.getDocument().getPageCount());
        PdfConfiguration configuration = viewer.getConfiguration();
        // The viewer must be read-only, scroll vertically and fit pages to the width.
        assertFalse(configuration.isFormEditingEnabled());
        assertEquals(PageScrollDirection.VERTICAL, configuration.getScrollDirection());
        assertEquals(PageFitMode.FIT_TO_WIDTH, configuration.getFitMode());

        AppHost.click(main.findViewById(R.id.send_mail));
        // Mail goes through a chooser, so the actual send intent is carried in its EXTRA_INTENT.
        Intent chooser = AppHost.nextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("Vehicle_Check.pdf.pdf"));
    }

    @Test
    public void aPlainPdfFromTheListIsShownAndARowBoundAgainToATemplateShowsItsCount() {
        RecyclerView list = main.findViewById(R.id.document_recycler);
        AppHost.layOut(list);
        // The row of the plain file "Report", recycled for the template "Fuel Log".
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(3);
        list.getAdapter().bindViewHolder(row, 5);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.submit_count).getVisibility());
        // Binding position 3 again returns the holder to its own row, so the list matches the
        // adapter before the click.
        list.getAdapter().bindViewHolder(row, 3);

        // The fifth child is a plain PDF; clicking it must open the viewer directly with the
        // one-page document.
        AppHost.click(list.getChildAt(4));
        PdfFragment viewer = (PdfFragment) main.getSupportFragmentManager().findFragmentByTag("frag");
        assertEquals(1, viewer.getDocument().getPageCount());
    }

    @Test
    public void aMissingTemplateIsDownloadedFromItsOwnUrl() throws Exception {
        history("Site Inspection");
        File file = new File(Environment.getExternalStorageDirectory(), "getrdone/Site_Inspection.pdf");
        // The delete must succeed, which also proves the login had downloaded this template, so
        // the fragment finds it missing.
        assertTrue(file.delete());
        show(new DisplayFragment());

        // The missing-file dialog's positive button starts the download from the template's stored
        // URL.
        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The viewer appears only after the download completes, so the test polls for the "frag"
        // fragment rather than idling once.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("frag") != null);
        // A non-empty file means the download wrote its body to the template's path.
        assertTrue(file.length() > 0);
    }

    @Test
    public void aDownloadThatFailsIsReportedAndOpensNothing() throws Exception {
        history("Site Inspection");
        File file = new File(Environment.getExternalStorageDirectory(), "getrdone/Site_Inspection.pdf");
        assertTrue(file.delete());
        // A port that nobody listens on refuses the connection.
        int closedPort;
        // Port 0 lets the system pick a free port; try-with-resources closes the socket before the
        // URL is used, so nothing listens there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Realm objects can be changed only inside a write transaction, so the URL is rewritten
        // through executeTransaction.
        RealmController.getInstance().getRealm().executeTransaction(realm -> Singleton.getInstance().currentDocument
                .getDocumentDetails().setUrl("http://127.0.0.1:" + closedPort + "/Site_Inspection.pdf"));
        show(new DisplayFragment());

        AppHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.waitFor(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // Both the absent file and the absence of "frag" show that a failed download leaves
        // neither a partial file nor an opened viewer.
        assertFalse(file.exists());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("frag"));
    }

    @Test
    public void historyListsTheTemplatesSubmissionsAndOpensOneWithItsLocation() throws Exception {
        AppHost.clockAt(15);
        SubmissionHistory uploaded = history("Toolbox Talk");
        RealmController.getInstance().getRealm().executeTransaction(realm -> {
            // Subtracting 86,400,000 ms moves the uploaded entry's date back exactly one day.
            uploaded.setDate(String.valueOf(System.currentTimeMillis() - 86400000L));
            uploaded.setHasAttachment(true);
            // Only the latitude is set, yet the row's location icon must still show.
            uploaded.setLatitude("45.5");
        });
        AppHost.addPendingSubmission("local5", "Toolbox Talk");
        // The pending submission added just before is the only unsynced entry, so index 0 selects
        // it.
        SubmissionHistory history = RealmController.getInstance().getNonSyncSubmittions().get(0);
        Singleton.getInstance().currentDocument = RealmController.getInstance().getDocumentByName("Toolbox Talk");
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new HistoryFragment(), "historyFragment").commit();
        AppHost.idle();
        RecyclerView list = main.findViewById(R.id.history_recycler);
        AppHost.layOut(list);
        // One row for the pending submission and one for the uploaded entry.
        assertEquals(2, list.getChildCount());
        // The pending row's holder, bound again to the uploaded row, shows that row's icons.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.attachment).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.location).getVisibility());
        // Robolectric's shadow records which resource a drawable was created from, so the check
        // compares resource ids rather than bitmaps.
        assertEquals(R.drawable.icon_pdf_uploaded, shadowOf(((ImageView) row.itemView.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        // Rebinding position 0 restores the pending row before it is clicked.
        list.getAdapter().bindViewHolder(row, 0);

        AppHost.click(list.getChildAt(0));
        PdfFragment viewer = (PdfFragment) main.getSupportFragmentManager().findFragmentByTag("frag");
        assertEquals(1, viewer.getDocument().getPageCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.operation).getVisibility());
        // The comment field must show the pending entry's own date formatted as hours and minutes.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(Long.parseLong(history.getDate()))),
                ((TextView) main.findViewById(R.id.comment)).getText().toString());

        AppHost.click(main.findViewById(R.id.location));
        // The pending entry has no coordinates yet, so the location button only shows a toast.
        assertEquals("No Location set", ShadowToast.getTextOfLatestToast());
        // Once latitude and longitude are stored in a transaction, the same button must open the
        // map fragment.
        RealmController.getInstance().getRealm().executeTransaction(realm -> {
            history.setLatitude("45.5");
            history.setLongitude("-73.6");
        });
        AppHost.click(main.findViewById(R.id.location));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("map") instanceof MapsFragment);
    }

    @Test
    public void cameraPicturesAreAttachedSelectedDeletedAndShownLarge() throws Exception {
        history("Vehicle Check");
        // Attachments are stored and counted under currentDocumentId, so it must match the current
        // document before the attachment screen opens.
        Singleton.getInstance().currentDocumentId = Singleton.getInstance().currentDocument.getId();
        show(new DisplayFragment());
        AppHost.click(main.findViewById(R.id.attachment));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AttachmentFragment").isVisible());

        AppHost.click(main.findViewById(R.id.camera));
        // The camera is started for a result, and its EXTRA_OUTPUT URI names the file the app
        // expects the picture in.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The test writes a JPEG at the storage path named by the URI's last segment, standing in
        // for what the camera would write.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the app has to pick up the picture from the file
        // it chose itself.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        AppHost.idle();
        assertEquals(1, RealmController.getInstance().getAllAttachment(Singleton.getInstance().currentDocumentId).size());

        RecyclerView grid = main.findViewById(R.id.attachment_recycler);
        AppHost.layOut(grid);
        grid.getChildAt(0).performLongClick();
        AppHost.idle();
        // A long click opens the enlarged picture as a dialog fragment tagged "imageDisplay".
        DialogFragment large = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("imageDisplay");
        ImageView image = large.getView().findViewById(R.id.image);
        // The image is loaded asynchronously, so the test polls until a drawable is set and then
        // checks that it was laid out with a non-zero size.
        AppHost.waitFor(() -> image.getDrawable() != null);
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        large.dismiss();

        // The selection is kept: leaving and coming back, the button still deletes.
        AppHost.click(grid.getChildAt(0));
        main.onBackPressed();
        AppHost.idle();
        AppHost.click(main.findViewById(R.id.attachment));
        FloatingActionButton fab = main.findViewById(R.id.attachment);
        assertEquals(R.drawable.ic_delete, shadowOf(fab.getDrawable()).getCreatedFromResId());
        AppHost.click(fab);
        // With a picture selected, the button deletes it, the count drops to 0 and the icon
        // switches back to attach.
        assertEquals(0, RealmController.getInstance().getAllAttachment(Singleton.getInstance().currentDocumentId).size());
        assertEquals(R.drawable.ic_attach_file, shadowOf(fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void imagesAreShownAndOtherFilesGoToAWebViewerOnlineOrAnAppOffline() {
        RecyclerView list = main.findViewById(R.id.document_recycler);
        AppHost.layOut(list);
        // The third child is the PNG; opening it must show the image view rather than a viewer.
        AppHost.click(list.getChildAt(2));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageView).getVisibility());
        main.onBackPressed();

        // With ONLINE set, a non-PDF file is expected to open in a WebView pointing at the Google
        // Docs viewer, with the server's file URL embedded.
        Singleton.getInstance().ONLINE = true;
        // After each back press the list is fetched and laid out again, so that the clicks reach
        // the rows currently on screen.
        list = main.findViewById(R.id.document_recycler);
        AppHost.layOut(list);
        AppHost.click(list.getChildAt(3));
        WebView web = main.findViewById(R.id.web_view);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The embedded URL begins with the API prefix with "/api/" removed, that is, the server
        // root.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://docs.google.com/viewer?embedded=true&url=" + host.server.getApiPrefix().replace("/api/", "")));
        main.onBackPressed();

        // Offline, the same file must instead be handed to another app through ACTION_VIEW.
        Singleton.getInstance().ONLINE = false;
        list = main.findViewById(R.id.document_recycler);
        AppHost.layOut(list);
        AppHost.click(list.getChildAt(3));
        Intent view = AppHost.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx"), view.getType());
        // The intent points at the downloaded local copy under getrdone.
        assertTrue(view.getData().getPath().endsWith("getrdone/report.docx"));
    }

    /** The media store's part for gallery picks: the file behind each image id. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Maps an image id to a file path. The map is static, so entries put here remain for later
         * tests in the same JVM.
         */
        static final Map<String, String> FILES = new HashMap<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (FILES.containsKey(selectionArgs[0])) {
                cursor.addRow(new Object[]{FILES.get(selectionArgs[0])});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void galleryPicturesAreAttachedAndOthersRefused() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/pic.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Id 42 is mapped to the JPEG written above, which the first picked URI refers to.
        MediaStoreProvider.FILES.put("42", picture.getPath());
        // The provider is registered under the media store's authority, so the app's media lookups
        // are answered from FILES.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        history("Vehicle Check");
        Singleton.getInstance().currentDocumentId = Singleton.getInstance().currentDocument.getId();
        show(new DisplayFragment());
        AppHost.click(main.findViewById(R.id.attachment));

        AppHost.click(main.findViewById(R.id.gallery));
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        // Two items are picked: one media document for image 42, and one URI from an unrelated
        // authority that the app cannot turn into a file.
        picked.setClipData(ClipData.newRawUri("", Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
        picked.getClipData().addItem(new ClipData.Item(Uri.parse("content://elsewhere/7")));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, picked);
        AppHost.idle();
        // The resolvable image is attached and the other one is refused with a toast, so one bad
        // item does not block the rest.
        assertEquals(1, RealmController.getInstance().getAllAttachment(Singleton.getInstance().currentDocumentId).size());
        assertEquals("Image can't be added", ShadowToast.getTextOfLatestToast());
    }
}
