/*
 * Keeps the local Realm store and the app's external-storage folder in step with a remote service,
 * and uploads submissions that have not yet been synced. Control starts in checkStatus, which asks
 * for the user's status and, only when the user is enabled and payment is OK, calls gatherData to
 * post the last known change timestamps. makeJob then applies data changes, file changes and
 * deletions, stores the new timestamps and notifies the listener. Separately, sync uploads each
 * unsynced submission PDF, records the server's copy, and posts the PDF's form values. All
 * callbacks call the listener directly, so setOnSyncStatusChanged must be called before
 * checkStatus or sync.
 */
package com.mellarel.grdandroid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.models.DocumentDetails;
import com.mellarel.grdandroid.models.RealmString;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.models.SubmittedBy;
import com.mellarel.grdandroid.models.TemplateDetails;
import com.mellarel.grdandroid.models.User;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.ComboBoxFormElement;
import com.pspdfkit.forms.FormElement;
import com.pspdfkit.forms.FormType;
import com.pspdfkit.forms.RadioButtonFormElement;
import com.pspdfkit.forms.TextFormElement;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncOperation {
    private static final String TAG = SyncOperation.class.getSimpleName();
    /**
     * Used for every Ion request, SessionManager and RealmController.with lookup.
     */
    private Context mContext;
    /**
     * Called from network callbacks with no null check, so it must be set before any request
     * completes.
     */
    private OnSyncStatusChanged onSyncStatusChanged;

    public SyncOperation(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Posts the three stored timestamps to API_PREFIX + "sync" with a bearer token. When no user
     * is stored, nothing is sent and the listener is never notified.
     */
    private void gatherData() {
        SessionManager manager = new SessionManager(mContext);
        HashMap<String, Integer> map = manager.getLastChangesTimestamp();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("dataLastUpdate", map.get("dataLastUpdate"));
        jsonObject.addProperty("filesLastUpdate", map.get("filesLastUpdate"));
        jsonObject.addProperty("filesLastDeletion", map.get("filesLastDeletion"));

        Log.e(TAG, "gatherData: " + jsonObject.toString());
        User user = RealmController.with(mContext).getUser();
        String token = "";
        if (user != null) {
            // Reads the token through getInstance, which relies on RealmController.with(mContext)
            // having run just above.
            token = RealmController.getInstance().getUser().getToken();
            com.koushikdutta.ion.future.ResponseFuture<com.google.gson.JsonObject> responseFuture = com.koushikdutta.ion.Ion.with(mContext)
                    .load("POST", Singleton.getInstance().API_PREFIX + "sync")
                    .setLogging("MyDATA", Log.VERBOSE)
                    .addHeader("Authorization", "Bearer " + token)
                    .setJsonObjectBody(jsonObject)
                    .asJsonObject();
            // Runs asynchronously: an error or any status other than "success" ends with
            // syncFinished, while success hands the data object to makeJob.
            responseFuture.setCallback(new com.koushikdutta.async.future.FutureCallback<com.google.gson.JsonObject>() {
                @Override
                public void onCompleted(@Nullable Exception e, @NonNull com.google.gson.JsonObject result) {
                    Log.e(TAG, "data " + result);
                    if (e != null) {
                        Log.e(TAG, "onCompleted: ", e);
                        onSyncStatusChanged.syncFinished();
                    } else {
                        boolean status = result.get("status").getAsString().equals("success");
                        if (status) {
                            // The Gson object is turned into text so makeJob can parse it again
                            // with org.json.
                            makeJob(result.get("data").getAsJsonObject().toString());
                        } else {
                            onSyncStatusChanged.syncFinished();
                        }
                    }
                }
            });
        }
    }

    /**
     * Applies the sync result in a fixed order: data, then files, then deletions, then the new
     * timestamps, then onFinish. A JSONException at any step skips the timestamp update and
     * onFinish, so the next request sends the old timestamps and asks for the same changes again.
     */
    private void makeJob(String data) {
        try {
            Log.d(TAG, "makeJob");
            SessionManager manager = new SessionManager(mContext);
            JSONObject jsonObject = new JSONObject(data);
            // A missing isUserEnabled key counts as enabled, and only an explicit false stops the
            // sync before anything is stored.
            if (jsonObject.has("isUserEnabled") && !jsonObject.getBoolean("isUserEnabled")) {
                onSyncStatusChanged.userDisabled(UserStatus.USER_DISABLED);
            } else {
                // Each check object must be present; getJSONObject throws otherwise and the
                // exception ends the method in the catch below.
                boolean dataChanged = jsonObject.getJSONObject("dataChangeCheck").getBoolean("dataHasChanged");
                boolean fileChanged = jsonObject.getJSONObject("filesChangeCheck").getBoolean("filesHaveChanged");
                boolean fileDeleted = jsonObject.getJSONObject("filesDeletionCheck").getBoolean("filesHaveBeenDeleted");
                Log.e(TAG, "Data Changed: " + dataChanged);
                Log.e(TAG, "File Changed: " + fileChanged);
                Log.e(TAG, "File Deleted: " + fileDeleted);
                // Data changes and file changes both read the same "updatedData" object.
                if (dataChanged)
                    executeDataChange(jsonObject.getJSONObject("updatedData"));
                if (fileChanged)
                    executeFileChange(jsonObject.getJSONObject("updatedData"));
                if (fileDeleted)
                    executeDeleting(jsonObject.getJSONObject("filesDeletionCheck").getJSONArray("deletedFiles"));
                // Saved only after all changes are applied, so the next gatherData asks only for
                // changes after these timestamps.
                manager.setLastChangesTimestamp(jsonObject.getJSONObject("dataChangeCheck").getJSONObject("dataLastChangedAt").getInt("timestamp"),
                        jsonObject.getJSONObject("filesChangeCheck").getJSONObject("filesLastChangedAt").getInt("timestamp"),
                        jsonObject.getJSONObject("filesDeletionCheck").getJSONObject("filesLastDeletedAt").getInt("timestamp"));
                onSyncStatusChanged.onFinish();
            }
        } catch (JSONException | InterruptedException | ExecutionException e) {
            // Exceptions are only printed, and in that case the listener receives no callback.
            e.printStackTrace();
        }
    }

    /**
     * Records whose id is unknown locally are skipped. The file is removed only when it resolves
     * inside the app folder, but the record is deleted either way.
     */
    private void executeDeleting(@NonNull JSONArray deletedFiles) throws JSONException {
        for (int i = 0; i < deletedFiles.length(); i++) {
            // Each array entry is turned into its text form and used as a document id.
            Document document = RealmController.getInstance().getDocumentsById(deletedFiles.get(i).toString());
            if (document != null) {
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "getrdone");
                // A folder has no details and no file of its own.
                if (document.getDocumentDetails() != null) {
                    // Builds the same file name downloadFile writes, for example "Daily Log.pdf"
                    // becomes "getrdone/Daily_Log.pdf".
                    File file = new File(Environment.getExternalStorageDirectory() + File.separator + "getrdone/" + document.getDocumentDetails().getFileName().replace(" ", "_"));
                    if (isInsideFolder(folder, file))
                        file.delete();
                }
                Log.e(TAG, "Deleting: " + deletedFiles.get(i).toString());
                // Deletion is by id, matching the lookup above.
                RealmController.getInstance().deleteDocument(deletedFiles.get(i).toString());
            }
        }
    }

    /**
     * Documents with items are checked child by child, with "root/" and the display name as the
     * parent path.
     * Top-level files are saved again under "root" when flagged as changed or new.
     */
    private void executeFileChange(@NonNull JSONObject updatedData) throws JSONException, ExecutionException, InterruptedException {
        JSONArray documentsArray = updatedData.getJSONArray("documents");
        for (int i = 0; i < documentsArray.length(); i++) {
            if (!documentsArray.getJSONObject(i).isNull("items")) {
                // Only the first level of items is scanned here, but saving a changed child also
                // re-saves that child's own items through saveDocument's recursion.
                checkItems(documentsArray.getJSONObject(i).getJSONArray("items"), "root/" + documentsArray.getJSONObject(i).getString("displayName"));
            } else {
                if (!documentsArray.getJSONObject(i).isNull("documentDetails")) {
                    JSONObject details = documentsArray.getJSONObject(i).getJSONObject("documentDetails");
                    if (details.getBoolean("fileHasChanged") || details.getBoolean("fileIsNew")) {
                        // With isFile true, changeData skips the lookup by name and goes straight
                        // to saveDocument.
                        changeData(documentsArray.getJSONObject(i), "root", true);
                    }
                }
            }
        }
    }

    /**
     * The user is updated before the documents, and every document is re-saved under "root", which
     * replaces existing records by id.
     */
    private void executeDataChange(@NonNull JSONObject updatedData) throws JSONException, ExecutionException, InterruptedException {
        JSONObject user = updatedData.getJSONObject("user");
        JSONArray documents = updatedData.getJSONArray("documents");
        updateUser(user);
        updateDocuments(documents);
    }

    /**
     * A file flagged as changed gets its record saved again (and is downloaded again). A new file
     * gets a full record under parent. Entries without documentDetails are skipped.
     */
    private void checkItems(@NonNull JSONArray items, String parent) throws JSONException, ExecutionException, InterruptedException {
        for (int i = 0; i < items.length(); i++) {
            if (!items.getJSONObject(i).isNull("documentDetails")) {
                if (items.getJSONObject(i).getJSONObject("documentDetails").getBoolean("fileHasChanged")) {
                    Log.e(TAG, "Data changed for " + items.getJSONObject(i).getJSONObject("documentDetails").getString("fileName"));
                    // saveDocument replaces the record by id and downloads the file again, so a
                    // changed file is also fetched again.
                    saveDocument(items.getJSONObject(i), parent);
                } else if (items.getJSONObject(i).getJSONObject("documentDetails").getBoolean("fileIsNew")) {
                    saveDocument(items.getJSONObject(i), parent);
                }
            }
        }
    }

    /**
     * Every top-level document is saved with path "root", and saveDocument's recursion re-saves
     * the whole tree below it.
     */
    private void updateDocuments(@NonNull JSONArray documents) throws JSONException, ExecutionException, InterruptedException {
        for (int i = 0; i < documents.length(); i++) {
            saveDocument(documents.getJSONObject(i), "root");
        }
    }

    /**
     * Starts an asynchronous download and returns before the file is written. The raw name gives
     * the old file to remove and the name with spaces replaced gives the target, for example
     * "Daily Log.pdf" removes "getrdone/Daily Log.pdf" and writes "getrdone/Daily_Log.pdf". Below
     * the free-space threshold nothing is deleted or downloaded, though callers still store the
     * record.
     */
    private void downloadFile(@NonNull String name, String url) throws JSONException, ExecutionException, InterruptedException {
        // Only download while more than 200 MB remain free
        if (new StatFs(Environment.getExternalStorageDirectory().getPath()).getFreeBytes() > 209715200L) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "getrdone");
            File current = new File(Environment.getExternalStorageDirectory() + File.separator + "getrdone/" + name);
            File target = new File(file + "/" + name.replace(" ", "_"));
            // Both paths must resolve under the app folder, so a name with ".." segments that
            // leave it returns with no delete and no download.
            if (!isInsideFolder(file, current) || !isInsideFolder(file, target))
                return;
            // Stays true when the folder already exists. If mkdirs fails, the old file is still
            // deleted but no download starts.
            boolean created = true;
            if (!file.exists())
                created = file.mkdirs();
            current.delete();
            if (created) {
                Ion.with(mContext)
                        .load(url)
                        .write(target)
                        .setCallback(new FutureCallback<File>() {
                            // The empty callback ignores both the written file and any error.
                            @Override
                            public void onCompleted(Exception e, File file) {
                            }
                        });
            }
        }
    }

    /**
     * When isFile is false, a stored document with the same display name must exist, because its
     * name is read before the record is deleted by name. Either way, saveDocument then rebuilds
     * the record under parent.
     */
    private void changeData(@NonNull JSONObject content, String parent, boolean isFile) throws JSONException, ExecutionException, InterruptedException {
        if (!isFile) {
            Document document = RealmController.getInstance().getDocumentByName(content.getString("displayName"));
            Log.e(TAG, "changeData: " + document.getDisplayName());
            RealmController.getInstance().deleteDocumentByName(document.getDisplayName());
        }

        saveDocument(content, parent);

    }

    /**
     * Any stored document with the same id is deleted first, so saving again replaces the record
     * instead of duplicating it. Children are saved recursively with the path extended by this
     * document's display name, for example "root" → "root/Forms" → "root/Forms/Daily".
     */
    private void saveDocument(@NonNull JSONObject document, String path) throws JSONException, ExecutionException, InterruptedException {
        Log.d(TAG, "saveDocument: " + path + "/" + document.getString("displayName"));
        // Deleting by id before building the new object makes saving again a replacement rather
        // than a second record.
        RealmController.with(mContext).deleteDocument(document.getString("id"));
        Document mDocument = new Document();
        mDocument.setId(document.getString("id"));
        mDocument.setPath(path);
        mDocument.setDisplayName(document.getString("displayName"));
        mDocument.setType(document.getString("type"));
        mDocument.setCreatedAt(document.getInt("createdAt"));
        mDocument.setUpdatedAt(document.getInt("updatedAt"));
        if (!document.isNull("documentDetails")) {
            JSONObject documentDetails = document.getJSONObject("documentDetails");
            DocumentDetails mDocumentDetails = new DocumentDetails();
            mDocumentDetails.setFileName(documentDetails.getString("fileName"));
            mDocumentDetails.setTemplate(documentDetails.getBoolean("isTemplate"));
            mDocumentDetails.setUrl(documentDetails.getString("url"));
            mDocumentDetails.setRevNumber(documentDetails.getString("revNumber"));
            // The download starts as soon as the URL is known, before the record is stored, and
            // runs in the background.
            downloadFile(mDocumentDetails.getFileName(), mDocumentDetails.getUrl());
            // A null size is stored as an empty string.
            mDocumentDetails.setSize(documentDetails.isNull("size") ? "" : documentDetails.getString("size"));
            if (!documentDetails.isNull("templateDetails")) {
                // optJSONObject gives null when templateDetails holds something other than an
                // object, so only objects are parsed.
                if (documentDetails.optJSONObject("templateDetails") != null) {
                    JSONObject templateDetails = documentDetails.getJSONObject("templateDetails");
                    TemplateDetails mTemplateDetails = new TemplateDetails();
                    mTemplateDetails.setRequired_daily_submission(templateDetails.getBoolean("required_daily_submission"));
                    RealmList<RealmString> list = new RealmList<>();
                    // Each notification address is wrapped in a RealmString so the list can be
                    // stored in Realm.
                    for (int i = 0; i < templateDetails.getJSONArray("global_notification_email_list").length(); i++) {
                        RealmString string = new RealmString(templateDetails.getJSONArray("global_notification_email_list").getString(i));
                        list.add(string);
                    }
                    mTemplateDetails.setSerialNumber(templateDetails.isNull("serialNumber") ? null : templateDetails.getString("serialNumber"));
                    mTemplateDetails.setGlobal_notification_email_list(list);
                    list = new RealmList<>();
                    for (int i = 0; i < templateDetails.getJSONArray("required_fields").length(); i++) {
                        RealmString string = new RealmString(templateDetails.getJSONArray("required_fields").getString(i));
                        list.add(string);
                    }
                    // The required fields are copied into list2 first, so clearing list afterwards
                    // does not empty the stored list.
                    RealmList<RealmString> list2 = new RealmList<>();
                    list2.addAll(list);
                    mTemplateDetails.setRequired_fields(list2);
                    Log.e(TAG, "Required " + mTemplateDetails.getRequired_fields().size());
                    list.clear();
                    RealmList<SubmissionHistory> submissionHistoryList = new RealmList<>();
                    // Each history entry becomes a SubmissionHistory whose parentId is this
                    // template document's id.
                    for (int i = 0; i < templateDetails.getJSONArray("submissionHistory").length(); i++) {
                        JSONObject submittedFile = templateDetails.getJSONArray("submissionHistory").getJSONObject(i);
                        SubmissionHistory submissionHistory = new SubmissionHistory();
                        submissionHistory.setId(submittedFile.getString("id"));
                        SubmittedBy submittedBy = new SubmittedBy();
                        submittedBy.setId(submittedFile.getJSONObject("submittedBy").getString("id"));
                        submittedBy.setName(submittedFile.getJSONObject("submittedBy").getString("name"));
                        submissionHistory.setSubmittedBy(submittedBy);
                        // The revision is read as an int here, while the document details keep it
                        // as a string.
                        submissionHistory.setRevNumber(submittedFile.getInt("revNumber"));
                        if (!submittedFile.isNull("latitude"))
                            submissionHistory.setLatitude(submittedFile.getString("latitude"));
                        else
                            submissionHistory.setLatitude(null);
                        if (!submittedFile.isNull("longitude"))
                            submissionHistory.setLongitude(submittedFile.getString("longitude"));
                        else
                            submissionHistory.setLongitude(null);
                        if (!submittedFile.isNull("comment"))
                            submissionHistory.setComment(submittedFile.getString("comment"));
                        else
                            submissionHistory.setComment(null);
                        submissionHistory.setHasAttachment(submittedFile.getBoolean("hasAttachment"));
                        submissionHistory.setNumberOfAttachment(submittedFile.getInt("numberOfAttachment"));
                        String date = submittedFile.getString("date");
                        // The pattern uses HH, the 24-hour clock that the service writes. If
                        // parsing fails, d keeps the current time, so the stored date falls back
                        // to "now". The date is stored as epoch milliseconds in text form.
                        @SuppressLint("SimpleDateFormat")
                        DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
                        Date d = new Date();
                        try {
                            d = f.parse(date);
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                        submissionHistory.setDate(String.valueOf(d.getTime()));
                        submissionHistory.setUrl(submittedFile.getString("url"));
                        submissionHistory.setSize(submittedFile.getInt("size"));
                        submissionHistory.setTemplateName(submittedFile.getString("templateName"));
                        // The parent id is later sent as the id query parameter when a local
                        // submission is uploaded.
                        submissionHistory.setParentId(mDocument.getId());
                        // The file is stored as id + "_" + template name, with spaces turned into
                        // underscores by downloadFile, which is the same path upload builds for a
                        // submission.
                        downloadFile(submissionHistory.getId() + "_" + submissionHistory.getTemplateName(), submissionHistory.getUrl());
                        if (!submittedFile.isNull("jsonData"))
                            submissionHistory.setJsonData(submittedFile.getString("jsonData"));
                        else
                            submissionHistory.setJsonData(null);
                        submissionHistoryList.add(submissionHistory);
                    }
                    mTemplateDetails.setSubmissionHistory(submissionHistoryList);
                    mDocumentDetails.setTemplateDetails(mTemplateDetails);
                }
            }
            mDocument.setDocumentDetails(mDocumentDetails);
        }
        if (!document.isNull("items")) {
            // The count covers only direct children, not deeper descendants.
            mDocument.setChildCount(document.getJSONArray("items").length());
        }

        // The parent is stored before its children are saved.
        save(mDocument);

        if (!document.isNull("items")) {
            for (int i = 0; i < document.getJSONArray("items").length(); i++) {
                // Each child gets this document's path plus its display name, so a folder "Forms"
                // under "root" gives its children the path "root/Forms".
                saveDocument(document.getJSONArray("items").getJSONObject(i), path + "/" + mDocument.getDisplayName());
            }
        }
    }

    /**
     * Each call opens and commits its own transaction. copyToRealm stores the whole object graph,
     * including nested details, lists and history entries.
     */
    private void save(@NonNull RealmObject object) {
        Realm realm = RealmController.with(mContext).getRealm();
        realm.beginTransaction();
        realm.copyToRealm(object);
        realm.commitTransaction();
    }

    /**
     * Every listed field is required, because getString and getInt throw JSONException when a key
     * is missing. The notification addresses are wrapped as RealmString before the user is handed
     * to RealmController.updateUser.
     */
    private void updateUser(@NonNull JSONObject object) throws JSONException {
        User mUser = new User();
        mUser.setUsername(object.getString("username"));
        mUser.setEmail(object.getString("email"));
        mUser.setRole(object.getString("role"));
        mUser.setTimezone(object.getString("timezone"));
        mUser.setFullName(object.getString("fullName"));
        mUser.setPhoneNumber(object.getString("phoneNumber"));
        mUser.setCreatedAt(object.getInt("createdAt"));
        mUser.setUpdatedAt(object.getInt("updatedAt"));
        mUser.setLastActivity(object.getInt("lastActivity"));
        RealmList<RealmString> strings = new RealmList<>();
        JSONArray emails = object.getJSONArray("emailNotificationList");
        for (int i = 0; i < emails.length(); i++) {
            strings.add(new RealmString(emails.getString(i)));
        }
        mUser.setEmailNotificationList(strings);
        RealmController.getInstance().updateUser(mUser);
    }

    /**
     * Starts one upload per unsynced submission. The uploads run concurrently, and their callbacks
     * finish in no set order.
     */
    public void sync() {
        Log.d(TAG, "sync");
        for (SubmissionHistory item : RealmController.with(mContext).getNonSyncSubmittions()) {
            upload(item);
        }
    }

    @SuppressLint("DefaultLocale")
    private void upload(@NonNull SubmissionHistory item) {
        // Positional format arguments put the API prefix (argument 7) first. Latitude, longitude
        // and comment are URI-encoded, so a comment "on site" is sent as "on%20site".
        String upload = String.format("%7$supload-file?id=%1$s&lat=%2$s&lon=%3$s&msg=%4$s&att=%5$s&pge=%6$s", item.getParentId(), Uri.encode(item.getLatitude()), Uri.encode(item.getLongitude()), Uri.encode(item.getComment()), item.getNumberOfAttachment(), item.getPageCount(), Singleton.getInstance().API_PREFIX);
        com.koushikdutta.ion.future.ResponseFuture<com.google.gson.JsonObject> responseFuture = com.koushikdutta.ion.Ion.with(mContext)
                .load("POST", upload)
                .setLogging("UPLOAD", Log.DEBUG)
                .addHeader("Authorization", "Bearer " + RealmController.with(mContext).getUser().getToken())
                .setMultipartFile("test", "application/pdf", new File(getPath() + item.getId() + "_" + item.getTemplateName().replace(" ", "_")))
                .asJsonObject();
        // On error the upload is only logged and the item stays unsynced. A success needs the
        // status text "uploadedSuccessfully".
        responseFuture.setCallback(new com.koushikdutta.async.future.FutureCallback<com.google.gson.JsonObject>() {
            @Override
            public void onCompleted(@Nullable Exception e, @NonNull com.google.gson.JsonObject result) {
                if (e != null) {
                    Log.e("TAG", "onCompleted: ", e);
                } else {
                    Log.e(TAG, "onCompleted: " + result);
                    boolean status = result.get("status").getAsString().equals("uploadedSuccessfully");
                    if (status) {
                        JsonObject resultObject = result.get("data").getAsJsonObject();
                        JsonObject object = resultObject.get("submittedFile").getAsJsonObject();
                        SubmissionHistory submissionHistory = new SubmissionHistory();
                        submissionHistory.setId(object.get("id").getAsString());
                        // The templateId in the response must match a stored document, whose
                        // display name becomes the template name.
                        Document doc = RealmController.getInstance().getDocumentsById(object.get("templateId").getAsString());
                        submissionHistory.setTemplateName(doc.getDisplayName());
                        submissionHistory.setRevNumber(object.get("revNumber").getAsInt());
                        submissionHistory.setUrl(object.get("url").getAsString());
                        try {
                            // Downloads the server's copy under the new submission id, next to the
                            // local file.
                            downloadFile(submissionHistory.getId() + "_" + submissionHistory.getTemplateName(), submissionHistory.getUrl());
                        } catch (JSONException | ExecutionException | InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        String date = object.get("date").getAsString();
                        @SuppressLint("SimpleDateFormat")
                        DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
                        Date d = new Date();
                        // If the date fails to parse, the remaining setters, the form data post
                        // and the status update are all skipped, so the item stays unsynced and is
                        // uploaded again on the next sync.
                        try {
                            d = f.parse(date);
                            submissionHistory.setDate(String.valueOf(d.getTime()));
                            submissionHistory.setNumberOfAttachment(object.get("numberOfAttachment").getAsInt());
                            submissionHistory.setComment(object.get("comment").isJsonNull() ? null : object.get("comment").getAsString());
                            submissionHistory.setLongitude(object.get("longitude").isJsonNull() ? null : object.get("longitude").getAsString());
                            submissionHistory.setLatitude(object.get("latitude").isJsonNull() ? null : object.get("latitude").getAsString());
                            // Uses the local item's id, not the new server id, because that is the
                            // name the uploaded PDF was saved under.
                            File file = new File(getPath() + item.getId() + "_" + item.getTemplateName().replace(" ", "_"));
                            sendSumissionData(file, submissionHistory.getId());
                            // Links the local unsynced item to the server's record so it no longer
                            // appears in getNonSyncSubmittions.
                            RealmController.getInstance().updateSubmissionStatus(item, submissionHistory);
                            // Only the callback that sees no unsynced items left calls
                            // syncFinished.
                            if (RealmController.getInstance().getNonSyncSubmittions().size() < 1) {
                                onSyncStatusChanged.syncFinished();
                            }
                        } catch (IOException | java.text.ParseException e1) {
                            e1.printStackTrace();
                        }

                    }
                }
            }
        });

    }

    /**
     * Opens the PDF and builds a JSON array as text, with one key/value object per filled field.
     * For example, a text field "site" holding "North yard" adds {"key": "site", "value": "North
     * yard"}. The array is posted as the string property pdfData, together with the submission id.
     */
    private void sendSumissionData(File file, String id) throws IOException {
        StringBuilder req = new StringBuilder();
        req.append("[");
        PdfDocument pdfDocument = PdfDocument.openDocument(mContext, Uri.fromFile(file));
        // The form elements are fetched again on every iteration and looked up by index.
        for (int i = 0; i < pdfDocument.getFormProvider().getFormElements().size(); i++) {
            FormElement formElement = pdfDocument.getFormProvider().getFormElements().get(i);
            if (formElement.getType() == FormType.TEXT) {
                TextFormElement textElement = (TextFormElement) formElement;
                // Text fields with null text are skipped, while empty text is still sent.
                if (textElement.getText() != null) {
                    req.append("{\"key\": \"");
                    req.append(escapeJson(formElement.getName()));
                    req.append("\", \"value\": \"");
                    req.append(escapeJson(textElement.getText()));
                    req.append("\"},");
                }
            } else if (formElement.getType() == FormType.RADIOBUTTON) {
                RadioButtonFormElement element = (RadioButtonFormElement) formElement;
                // Only selected radio buttons add an entry.
                if (element.isSelected()) {
                    req.append("{\"key\": \"");
                    req.append(escapeJson(formElement.getName()));
                    req.append("\", \"value\": \"");
                    req.append(escapeJson(element.getValue()));
                    req.append("\"},");
                }
            } else if (formElement.getType() == FormType.COMBOBOX) {
                ComboBoxFormElement element = (ComboBoxFormElement) formElement;
                // Each selected index adds its own entry under the same key, so two selected
                // options give two objects with one name.
                for (Integer index : element.getFormField().getFormElement().getSelectedIndexes()) {
                    String value = element.getFormField().getFormElement().getOptions().get(index).getValue();
                    req.append("{\"key\": \"");
                    req.append(escapeJson(formElement.getName()));
                    req.append("\", \"value\": \"");
                    req.append(escapeJson(value));
                    req.append("\"},");
                }
            }
        }
        // Drop the trailing comma of the last entry
        if (req.charAt(req.length() - 1) == ',') {
            req.deleteCharAt(req.length() - 1);
        }
        req.append("]");
        Log.d(TAG, "DATA :" + req.toString());
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        // The array goes as a string value, not as a nested JSON array.
        json.addProperty("pdfData", req.toString());
        Ion.with(mContext)
                .load("POST", Singleton.getInstance().API_PREFIX + "save-submission-data")
                .addHeader("Authorization", "Bearer " + RealmController.with(mContext).getUser().getToken())
                .setJsonObjectBody(json)
                .as(JSONObject.class)
                .setCallback(new FutureCallback<JSONObject>() {
                    @Override
                    public void onCompleted(Exception e, JSONObject result) {
                        Log.e("TAG", req.toString());
                        if (e != null) {
                            Log.e(TAG, "onError: " + result, e);
                        } else {
                            Log.e(TAG, "onCompleted: " + result.toString());
                        }
                        // Called after both errors and successes, once for each submission whose
                        // form data was sent.
                        onSyncStatusChanged.syncFinished();
                    }
                });

    }

    // Escapes a value for use inside a JSON string literal
    private static String escapeJson(String value) {
        // quote returns the value escaped and wrapped in quotes, and the substring strips the
        // quotes, so a"b becomes a\"b.
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator is appended so a
     * sibling such as "getrdone2/a" does not match "getrdone/", and the folder itself does not
     * count as inside. An IOException counts as outside, so callers skip the file.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    @NonNull
    private String getPath() {
        // Ends with a separator so callers can append a file name directly.
        return Environment.getExternalStorageDirectory() + File.separator + "getrdone/";
    }

    public void setOnSyncStatusChanged(OnSyncStatusChanged onSyncStatusChanged) {
        this.onSyncStatusChanged = onSyncStatusChanged;
    }

    /**
     * Needs a stored user, because the token is read without a null check. The check runs
     * asynchronously and is the only path that leads to gatherData.
     */
    public void checkStatus() {
        Log.e(TAG, "checkStatus: ");
        Ion.with(mContext)
                .load("POST", Singleton.getInstance().API_PREFIX + "user-status")
                .setLogging("STATUS", Log.DEBUG)
                .addHeader("Authorization", "Bearer " + RealmController.getInstance().getUser().getToken())
                .as(JsonObject.class)
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        Log.e(TAG, "onCompleted: " + result);
                        if (e != null) {
                            Log.e(TAG, "checkStatus: ", e);
                        } else if (result != null && result.has("data") && result.get("data").getAsJsonObject().has("isEnabled")) {
                            // Disabled is checked before payment, so a disabled user is reported
                            // as USER_DISABLED even when payment also failed. When the user is
                            // enabled, isPaymentOk must be present.
                            if (!result.get("data").getAsJsonObject().get("isEnabled").getAsBoolean()) {
                                RealmController.with(mContext).updateUserStatus(UserStatus.USER_DISABLED.getStatus());
                                onSyncStatusChanged.userDisabled(UserStatus.USER_DISABLED);
                            } else if (!result.get("data").getAsJsonObject().get("isPaymentOk").getAsBoolean()) {
                                RealmController.with(mContext).updateUserStatus(UserStatus.USER_NOT_PAYED.getStatus());
                                onSyncStatusChanged.userDisabled(UserStatus.USER_NOT_PAYED);
                            } else {
                                RealmController.with(mContext).updateUserStatus(UserStatus.USER_ENABLED.getStatus());
                                gatherData();
                            }
                        }
                    }
                });
    }

    /**
     * onFinish follows a fully applied sync result, userDisabled carries the status that stopped
     * the sync, and syncFinished marks the end of a failed sync request or of upload work.
     */
    public interface OnSyncStatusChanged {
        void onFinish();

        void userDisabled(UserStatus status);

        void syncFinished();
    }

}
