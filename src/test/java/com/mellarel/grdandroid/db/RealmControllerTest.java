/*
 * Exercises RealmController against a real Realm under Robolectric: each test starts from a fresh
 * controller and a seeded store of one user, one folder and two form documents, then reads,
 * changes or deletes data through the controller and checks the results. Many checks hold live
 * RealmResults across several calls and expect them to follow later writes. Tests set
 * Singleton.fileName to a template's display name before addSubmition, and the new submission then
 * shows up in that document's history. The helpers build unmanaged model objects, and save copies
 * them into the controller's own Realm.
 */
package com.mellarel.grdandroid.db;

import android.app.Application;
import android.net.Uri;

import com.mellarel.grdandroid.models.Attachment;
import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.models.DocumentDetails;
import com.mellarel.grdandroid.models.RealmString;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.models.TemplateDetails;
import com.mellarel.grdandroid.models.User;
import com.mellarel.grdandroid.utils.Singleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.TemplateDetailsRealmProxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local database as the app uses it: documents imported as EndPointParser saves them (a
 * folder "Forms" with the templates "Daily Report" and "Weekly Check" under "root/Forms"), and a
 * user, then read and changed through RealmController.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealmControllerTest {
    /**
     * Reopened by the tests that check persistence; tearDown closes it after each test.
     */
    private RealmController controller;

    @Before
    public void setUp() throws Exception {
        // What MyApplication does at start, and a fresh controller as in a new process.
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().schemaVersion(2).build());
        // RealmController keeps itself in the static field instance; clearing it through
        // reflection (null target, since the field is static) makes with() build a new controller
        // over the new default configuration instead of reusing one from an earlier test.
        Field instance = RealmController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        controller = RealmController.with(RuntimeEnvironment.getApplication());

        // Seed data: the user has two notification emails, a and b, which later checks count from
        // (two plus one added makes three).
        User user = new User();
        user.setUsername("ann");
        user.setEmailNotificationList(strings("a@x.example", "b@x.example"));
        save(user);
        // A null history makes a directory with no details; d1 and d2 each start with one
        // submission, dated "1000" and "3000", so newest-first order puts s2 before s1.
        save(document("f1", "root", "Forms", null));
        save(document("d1", "root/Forms", "Daily Report", history("s1", "1000")));
        save(document("d2", "root/Forms", "Weekly Check", history("s2", "3000")));
    }

    @After
    public void tearDown() {
        controller.close();
    }

    @Test
    public void findsDocumentsByPathNameAndIdAndDeletesThem() {
        // getDocuments matches the path field: both templates sit under root/Forms, while the
        // first document under root is the folder.
        assertEquals(2, controller.getDocuments("root/Forms").size());
        assertEquals("Forms", controller.getDocuments("root").get(0).getDisplayName());
        // getDocumentsByName ignores case and matches parts of names: "DAILY" finds Daily Report,
        // and "e" finds Daily Report and Weekly Check but not Forms, giving 2.
        assertEquals("Daily Report", controller.getDocumentsByName("DAILY").get(0).getDisplayName());
        assertEquals(2, controller.getDocumentsByName("e").size());
        assertEquals("d2", controller.getDocumentByName("Weekly Check").getId());
        // getDocumentByName needs the exact name, case included, and returns null otherwise;
        // getDocumentsById likewise gives one document or null.
        assertNull(controller.getDocumentByName("weekly check"));
        assertEquals("Weekly Check", controller.getDocumentsById("d2").getDisplayName());
        assertNull(controller.getDocumentsById("missing"));

        // The pending submission joins Weekly Check's history, so it is in play when d2 is deleted
        // below.
        Singleton.getInstance().fileName = "Weekly Check";
        SubmissionHistory pending = history("local-1", "5000");
        pending.setStatus("pending");
        controller.addSubmition(pending);
        // all is a live result: the size checks after the deletes see them without querying again.
        RealmResults<Document> all = controller.getAllDocuments();
        // A name that is only part of another document's name deletes nothing.
        controller.deleteDocumentByName("Report");
        controller.deleteDocumentByName("Daily Report");
        controller.deleteDocument("d2");
        assertEquals(1, all.size());
        assertEquals("Forms", all.get(0).getDisplayName());
        // By id the document's details and uploaded submissions go with it (a pending one stays to
        // be uploaded); by name only the document goes.
        List<String> ids = new ArrayList<>();
        for (SubmissionHistory history : controller.getAllHistory()) {
            ids.add(history.getId());
        }
        // Newest first: local-1 (5000) before s1 (1000); s2 (3000) left together with d2.
        assertEquals(Arrays.asList("local-1", "s1"), ids);
        // One DocumentDetails and one TemplateDetails remain, both d1's, left behind by the delete
        // by name.
        assertEquals(1, controller.getRealm().where(DocumentDetails.class).findAll().size());
        assertEquals(1, controller.getRealm().where(TemplateDetails.class).findAll().size());

        // deleteAll clears the documents and the user, and the live all result drops to zero.
        controller.deleteAll();
        assertEquals(0, all.size());
        assertNull(controller.getUser());
    }

    @Test
    public void updatesTheUserAndItsEmailList() {
        // Each call writes to the single stored user; the managed user read afterwards shows all
        // of them.
        controller.updateToken("t-1");
        controller.acceptTerms();
        controller.updateUserStatus("disabled");
        controller.addEmail("c@x.example");
        // The list goes a, b, then a, b, c, then b, c: deleteEmail removes the entry by its value
        // and keeps the order of the rest.
        controller.deleteEmail("a@x.example");
        User user = controller.getUser();
        assertEquals("t-1", user.getToken());
        assertTrue(user.isTerms_accepted());
        assertEquals("disabled", user.getUserStatus());
        assertEquals(strings("b@x.example", "c@x.example"), new ArrayList<>(user.getEmailNotificationList()));

        // updateUser copies username, last activity and the email list from an unmanaged user onto
        // the stored one but leaves the token as it was; user is managed, so it shows the new
        // values without being read again.
        User fromServer = new User();
        fromServer.setUsername("anna");
        fromServer.setLastActivity(42);
        fromServer.setEmailNotificationList(strings("z@x.example"));
        controller.updateUser(fromServer);
        assertEquals("anna", user.getUsername());
        assertEquals(42, user.getLastActivity());
        assertEquals("t-1", user.getToken());
        assertEquals(strings("z@x.example"), new ArrayList<>(user.getEmailNotificationList()));
    }

    @Test
    public void addsSubmissionsToTheTemplateAndUploadsThem() {
        // Live results of submissions not yet synced; history() sets no status, so s1 and s2 are
        // not counted.
        RealmResults<SubmissionHistory> pending = controller.getNonSyncSubmittions();
        assertEquals(0, pending.size());

        Singleton.getInstance().fileName = "Daily Report";
        SubmissionHistory local = history("local-1", "5000");
        local.setStatus("pending");
        // With fileName Daily Report the submission is appended to d1's history after s1, hence
        // two entries and one pending.
        controller.addSubmition(local);
        TemplateDetails details = controller.getDocumentsById("d1").getDocumentDetails().getTemplateDetails();
        assertEquals(2, details.getSubmissionHistory().size());
        assertEquals(1, pending.size());
        // Dates are compared as given: 5000, 3000, 1000 from local-1, s2, s1.
        List<String> dates = new ArrayList<>();
        for (SubmissionHistory history : controller.getAllHistory()) {
            dates.add(history.getDate());
        }
        assertEquals("newest first", Arrays.asList("5000", "3000", "1000"), dates);

        SubmissionHistory fromServer = history("srv-9", "6000");
        fromServer.setComment("done");
        // updateSubmissionStatus rewrites the pending entry in place from the server copy: it
        // takes the server id, date and comment and its status becomes uploaded, so it leaves the
        // pending results and stays at index 1 of d1's history.
        controller.updateSubmissionStatus(pending.get(0), fromServer);
        assertEquals(0, pending.size());
        SubmissionHistory uploaded = details.getSubmissionHistory().get(1);
        assertEquals("srv-9", uploaded.getId());
        assertEquals("uploaded", uploaded.getStatus());
        assertEquals("done", uploaded.getComment());
        assertEquals("6000", controller.getAllHistory().get(0).getDate());

        // setUploaded is handed the unmanaged object given to addSubmition and still clears the
        // pending state of the stored one.
        local = history("local-2", "7000");
        local.setStatus("pending");
        controller.addSubmition(local);
        controller.setUploaded(local);
        assertEquals(0, pending.size());
    }

    @Test
    public void addsTogglesAndDeletesOnlySelectedAttachments() {
        // Attachments are keyed by document id: two on d1 and one on d2, listed in the order
        // added.
        controller.addAttachment(attachment("one.jpg"), "d1");
        controller.addAttachment(attachment("two.jpg"), "d1");
        controller.addAttachment(attachment("other.jpg"), "d2");
        RealmResults<Attachment> list = controller.getAllAttachment("d1");
        assertEquals(2, list.size());
        assertEquals(Uri.parse("/sdcard/getrdone/images/one.jpg"), list.get(0).getPath());

        // updateAttachmentStatus flips selected; toggling keeps the list order, and toggling twice
        // leaves two.jpg unselected.
        controller.updateAttachmentStatus(list.get(0));
        assertTrue(list.get(0).isSelected());
        assertEquals(0, list.indexOf(list.get(0)));
        controller.updateAttachmentStatus(list.get(1));
        controller.updateAttachmentStatus(list.get(1));
        assertFalse(list.get(1).isSelected());

        // deleteAttachment removes only d1's selected attachments, so one.jpg goes and two.jpg
        // stays; d2's is untouched until clearFileAttachment, which removes it even though it was
        // never selected.
        controller.deleteAttachment("d1");
        assertEquals(1, list.size());
        assertEquals("two.jpg", list.get(0).getName());
        assertEquals(1, controller.getAllAttachment("d2").size());
        controller.clearFileAttachment("d2");
        assertEquals(0, controller.getAllAttachment("d2").size());
    }

    @Test
    public void dataSurvivesClosingAndReopening() {
        controller.acceptTerms();
        controller.addEmail("c@x.example");
        Realm before = controller.getRealm();

        // close and open swap the Realm instance; everything below is read back from storage
        // through the new one: the accepted terms, the emails a, b, c, and d2's template as
        // seeded.
        controller.close();
        controller.open();

        assertNotSame(before, controller.getRealm());
        assertTrue(controller.getUser().isTerms_accepted());
        assertEquals(3, controller.getUser().getEmailNotificationList().size());
        TemplateDetails details = controller.getDocumentsById("d2").getDocumentDetails().getTemplateDetails();
        assertEquals(strings("name", "date"), new ArrayList<>(details.getRequired_fields()));
        assertEquals("s2", details.getSubmissionHistory().get(0).getId());
    }

    @Test
    public void templateDetailsInADocumentAreReadAndWrittenThroughTheGeneratedProxy() {
        TemplateDetails details = controller.getDocumentsById("d1").getDocumentDetails().getTemplateDetails();
        // Managed objects reached through a document are Realm's generated proxy subclass, whose
        // toString names each field: revNumber is null as the seed never sets it, lists is empty,
        // and the email list holds the one boss address.
        assertTrue(details instanceof TemplateDetailsRealmProxy);
        assertEquals("TemplateDetails = proxy[{revNumber:null},{required_fields:RealmList<RealmString>[2]},"
                + "{lists:RealmList<RealmString>[0]},{global_notification_email_list:RealmList<RealmString>[1]},"
                + "{required_daily_submission:true},{submissionHistory:RealmList<SubmissionHistory>[1]},"
                + "{serialNumber:SN-1}]", details.toString());
        assertTrue(RealmObject.isManaged(details.getSubmissionHistory().get(0)));

        Singleton.getInstance().fileName = "Daily Report";
        // s3 has no status; after reopening it sits after s1 in d1's history, and the full history
        // counts s1, s2 and s3.
        controller.addSubmition(history("s3", "2000"));
        controller.close();
        controller.open();
        details = controller.getDocumentsById("d1").getDocumentDetails().getTemplateDetails();
        assertEquals("s3", details.getSubmissionHistory().get(1).getId());
        assertEquals(3, controller.getAllHistory().size());
    }

    /**
     * copyToRealm must run inside a transaction; the managed copy it returns is dropped, so tests
     * look objects up again through the controller.
     */
    private void save(RealmObject object) {
        Realm realm = controller.getRealm();
        realm.beginTransaction();
        realm.copyToRealm(object);
        realm.commitTransaction();
    }

    /**
     * Type is directory when no history is given and file otherwise; only files get
     * DocumentDetails (file name is the display name plus .pdf) and a TemplateDetails with two
     * required fields, one notification email, a serial number and the given submission.
     */
    private static Document document(String id, String path, String name, SubmissionHistory history) {
        Document document = new Document();
        document.setId(id);
        document.setPath(path);
        document.setDisplayName(name);
        document.setType(history == null ? "directory" : "file");
        if (history != null) {
            TemplateDetails templateDetails = new TemplateDetails();
            templateDetails.setRequired_daily_submission(true);
            templateDetails.setRequired_fields(strings("name", "date"));
            templateDetails.setGlobal_notification_email_list(strings("boss@x.example"));
            templateDetails.setSerialNumber("SN-1");
            RealmList<SubmissionHistory> submissions = new RealmList<>();
            submissions.add(history);
            templateDetails.setSubmissionHistory(submissions);
            DocumentDetails details = new DocumentDetails();
            details.setFileName(name + ".pdf");
            details.setTemplateDetails(templateDetails);
            document.setDocumentDetails(details);
        }
        return document;
    }

    /**
     * Every history gets the template name Daily Report, whatever document it is added to; no
     * status is set, so it is not counted as pending.
     */
    private static SubmissionHistory history(String id, String date) {
        SubmissionHistory history = new SubmissionHistory();
        history.setId(id);
        history.setDate(date);
        history.setTemplateName("Daily Report");
        return history;
    }

    /**
     * The path is a Uri built from a fixed image folder plus the name.
     */
    private static Attachment attachment(String name) {
        Attachment attachment = new Attachment();
        attachment.setName(name);
        attachment.setPath(Uri.parse("/sdcard/getrdone/images/" + name));
        return attachment;
    }

    /**
     * Wraps each value in RealmString, keeping the order given.
     */
    private static RealmList<RealmString> strings(String... values) {
        RealmList<RealmString> list = new RealmList<>();
        for (String value : values) {
            list.add(new RealmString(value));
        }
        return list;
    }
}
