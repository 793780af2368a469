/*
 * Wraps one Realm instance with the queries and writes the screens use for documents, their
 * submission histories, attachments and the stored user. A shared controller is created lazily by
 * with() and returned by getInstance(), which is null until with() has run. Reads return live
 * RealmResults or managed objects tied to the held Realm. Most writes run through
 * executeTransaction on that same Realm, while deleteAll and addAttachment manage their
 * transaction by hand. Methods that touch the user assume a User row already exists.
 */
package com.mellarel.grdandroid.db;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.mellarel.grdandroid.models.Attachment;
import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.models.DocumentDetails;
import com.mellarel.grdandroid.models.RealmString;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.models.User;
import com.mellarel.grdandroid.utils.Singleton;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class RealmController {

  private Realm realm;

  /**
   * Both constructors ignore their argument and open the default instance, so
   * Realm.setDefaultConfiguration must already have run, as MyApplication.onCreate does.
   */
  public RealmController(Application application) {
    realm = Realm.getDefaultInstance();
  }

  public RealmController(Context context) {
    realm = Realm.getDefaultInstance();
  }


  private static RealmController instance;

  /**
   * Only the first call creates the controller; later calls return that same object whatever
   * activity or context they pass.
   */
  public static RealmController with(Activity activity) {
    if (instance == null) {
      instance = new RealmController(activity.getApplication());
    }
    return instance;
  }

  public static RealmController with(Context context) {
    if (instance == null) {
      instance = new RealmController(context);
    }
    return instance;
  }

  public static RealmController getInstance() {
    return instance;
  }

  public Realm getRealm() {

    return realm;
  }

  /**
   * After this, call open() before any other method except getDocuments, since the others query
   * the held instance and Realm rejects use of a closed instance.
   */
  public void close() {
    realm.close();
  }

  public void open() {
    realm = Realm.getDefaultInstance();
  }

  //Delete all data
  public void deleteAll() {

    // When the caller already has a transaction open, the delete joins it; either way the commit
    // below ends it, so the caller's transaction is committed here too.
    if (realm.isInTransaction()) {
      realm.deleteAll();
    } else {
      realm.beginTransaction();
      realm.deleteAll();
    }

    realm.commitTransaction();

  }

  public RealmResults<Document> getDocuments(String path) {

    // Reopens the held instance before querying, so this works even after close().
    open();

    return realm.where(Document.class).equalTo("path", path).findAll();
  }

  public RealmResults<Document> getDocumentsByName(String keyword) {
    // Case-insensitive substring match; keyword "inv" matches "Invoice.pdf" and "INV-2".
    return realm.where(Document.class).contains("displayName", keyword, Case.INSENSITIVE).findAll();
  }

  public Document getDocumentByName(String documentName) {
    // Exact, case-sensitive match; returns null when no document has that name.
    return realm.where(Document.class).equalTo("displayName", documentName).findFirst();
  }


  public void deleteDocumentByName(final String documentName) {

    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        // Matches displayName exactly and deletes only the first hit; does nothing when none matches.
        Document document = realm.where(Document.class).equalTo("displayName", documentName).findFirst();
        if (document != null) {
          document.deleteFromRealm();
        }
      }
    });

  }


  public Document getDocumentsById(String documentId) {
    return realm.where(Document.class).equalTo("id", documentId).findFirst();
  }

  public User getUser() {
    // Takes the first User row; the code treats it as the only user.
    return realm.where(User.class).findFirst();
  }

  public void deleteEmail(@NonNull final String email) {
    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        // getUser queries the controller's held Realm, which is the same instance
        // executeTransaction was called on, so the write lands in this transaction.
        User user = getUser();

        RealmString realmString = new RealmString(email);
        // Removes the first list element equal to a fresh RealmString for the email; which element
        // matches depends on RealmString's equals.
        user.getEmailNotificationList().remove(realmString);

      }
    });
  }


  public void addEmail(final String email) {

    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        RealmString realmString = new RealmString(email);
        // Adding an unmanaged object to a managed list copies it into Realm; duplicates are kept,
        // so adding the same address twice stores it twice.
        getUser().getEmailNotificationList().add(realmString);
      }
    });

  }


  public void addSubmition(final SubmissionHistory submissionHistory) {
    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        // The target is the document whose displayName equals Singleton's fileName; that document,
        // its details and its template details must all exist.
        getDocumentByName(Singleton.getInstance().fileName).getDocumentDetails().getTemplateDetails().getSubmissionHistory().add(submissionHistory);
      }
    });

  }


  public void updateToken(final String token) {
    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        getUser().setToken(token);
      }
    });

  }


  //find all documents
  public RealmResults<Document> getAllDocuments() {

    return realm.where(Document.class).findAll();
  }

  public RealmResults<SubmissionHistory> getAllHistory() {

    // Newest first by date.
    return realm.where(SubmissionHistory.class).findAll().sort("date", Sort.DESCENDING);
  }


  //Delete document
  public void deleteDocument(final String id) {

    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        RealmResults<Document> results = realm.where(Document.class).equalTo("id", id).findAll();
        // Its details and their submissions go with it, those that its details' list no longer
        // holds included (the service's copy replaces them); pending ones stay to be uploaded.
        for (SubmissionHistory history : new ArrayList<>(realm.where(SubmissionHistory.class).equalTo("parentId", id).findAll())) {
          if (!history.getStatus().equals("pending")) {
            history.deleteFromRealm();
          }
        }
        for (Document document : results) {
          DocumentDetails details = document.getDocumentDetails();
          if (details != null && details.getTemplateDetails() != null) {
            // Iterating over a copy lets deleteFromRealm shrink the underlying list without
            // disturbing the loop.
            for (SubmissionHistory history : new ArrayList<>(details.getTemplateDetails().getSubmissionHistory())) {
              if (!history.getStatus().equals("pending")) {
                history.deleteFromRealm();
              }
            }
            // Children are deleted before their parent, because once the parent is gone its links
            // to them can no longer be followed.
            details.getTemplateDetails().deleteFromRealm();
          }
          if (details != null) {
            details.deleteFromRealm();
          }
        }
        // Documents go last, after everything reachable from them.
        results.deleteAllFromRealm();
      }
    });

  }


  public void updateUser(final User user) {

    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {

        User dbUser = getUser();

        dbUser.setUsername(user.getUsername());
        dbUser.setEmail(user.getEmail());
        dbUser.setRole(user.getRole());
        dbUser.setTimezone(user.getTimezone());
        dbUser.setFullName(user.getFullName());
        dbUser.setPhoneNumber(user.getPhoneNumber());
        dbUser.setCreatedAt(user.getCreatedAt());
        dbUser.setUpdatedAt(user.getUpdatedAt());
        dbUser.setLastActivity(user.getLastActivity());

        // Clearing and then re-adding makes the stored list match the given one exactly: stored
        // [a, b] and given [b, c] gives [b, c]. Token, terms acceptance and user status are not
        // copied, so they keep their stored values.
        dbUser.getEmailNotificationList().clear();

        for (RealmString email : user.getEmailNotificationList()) {
          dbUser.getEmailNotificationList().add(email);
        }

      }
    });


  }


  public RealmResults<SubmissionHistory> getNonSyncSubmittions() {
    // Pending submissions are those not yet uploaded; setUploaded and updateSubmissionStatus move
    // them to "uploaded".
    return realm.where(SubmissionHistory.class).equalTo("status", "pending").findAll();
  }


  public void acceptTerms() {

    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        getUser().setTerms_accepted(true);
      }
    });


  }

  public void setUploaded(final SubmissionHistory history) {

    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        // Looked up by id in this Realm, so the argument may be a detached copy, but a row with
        // that id must exist.
        realm.where(SubmissionHistory.class).equalTo("id", history.getId()).findFirst().setStatus("uploaded");
      }
    });
  }

  public void updateSubmissionStatus(final SubmissionHistory history, final SubmissionHistory newhistory) {

    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        // The row is found by the old id before setId below replaces it with newhistory's id.
        SubmissionHistory dbHistory = realm.where(SubmissionHistory.class).equalTo("id", history.getId()).findFirst();

        dbHistory.setStatus("uploaded");
        dbHistory.setId(newhistory.getId());
        dbHistory.setLatitude(newhistory.getLatitude());
        dbHistory.setNumberOfAttachment(newhistory.getNumberOfAttachment());
        dbHistory.setDate(newhistory.getDate());
        dbHistory.setLongitude(newhistory.getLongitude());
        dbHistory.setUrl(newhistory.getUrl());
        dbHistory.setComment(newhistory.getComment());
        dbHistory.setTemplateName(newhistory.getTemplateName());
        dbHistory.setRevNumber(newhistory.getRevNumber());

      }
    });

  }

  public void addAttachment(Attachment attachment, final String documentId) {

    // Opens the transaction by hand, so this fails if one is already open on this Realm.
    // documentId is set first so the copy carries it, and the stored row is a managed copy rather
    // than the passed object.
    realm.beginTransaction();
    attachment.setDocumentId(documentId);
    realm.copyToRealm(attachment);
    realm.commitTransaction();

  }


  //Delete all attachments of a document
  public void clearFileAttachment(final String documentId) {

    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        realm.where(Attachment.class).equalTo("documentId", documentId).findAll().deleteAllFromRealm();
      }
    });
  }

  //Find all attachments of a document
  public RealmResults<Attachment> getAllAttachment(String documentId) {

    return realm.where(Attachment.class).equalTo("documentId", documentId).findAll();
  }

  public void updateAttachmentStatus(final Attachment attachment) {

    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        // The attachment must be managed by this Realm, for example one returned by
        // getAllAttachment, for the toggled flag to be stored.
        attachment.setSelected(!attachment.isSelected());
      }
    });

  }


  public void deleteAttachment(String documentId) {

    // Only attachments of this document that are marked selected; the live results are deleted
    // inside the transaction below.
    final RealmResults<Attachment> list = realm.where(Attachment.class).equalTo("documentId", documentId).equalTo("isSelected", true).findAll();

    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        list.deleteAllFromRealm();
      }
    });
  }


  public void updateUserStatus(final String status) {
    realm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        getUser().setUserStatus(status);
      }
    });
  }


}
