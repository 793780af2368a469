/*
 * Wipes the local Realm store and refills it from the "data" object of a JSON response: the user,
 * the named lists and a tree of documents, each saved in its own transaction. Documents may also
 * have their files downloaded with Ion into a folder on external storage. The constructor prepares
 * that folder and checks free space, then either calls parseData at once or waits for the user's
 * answer in a low-storage dialog. parseData saves everything on the calling thread and queues the
 * downloads. The download callbacks share the sendUrls, total and lostPackages counters to drive
 * the progress bar and to decide when to call DownloadCallback.onFinish.
 */
package com.mellarel.grdandroid.parser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;

import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.models.Document;
import com.mellarel.grdandroid.models.DocumentDetails;
import com.mellarel.grdandroid.models.ListItem;
import com.mellarel.grdandroid.models.RealmString;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.models.SubmittedBy;
import com.mellarel.grdandroid.models.TemplateDetails;
import com.mellarel.grdandroid.models.User;
import com.mellarel.grdandroid.utils.UserStatus;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class EndPointParser {
    private Activity mActivity;
    private Realm realm;
    /**
     * Encoded URLs of downloads still pending. Each URL is added when its request is queued and
     * removed by its request URI when it succeeds, so failed URLs stay in the list.
     */
    private ArrayList<String> sendUrls = new ArrayList<>();
    private File folder;
    private boolean download;
    private ProgressDialog progressDialog;
    private JsonObject dataNode;
    private DownloadCallback downloadCallback;
    /**
     * Stays 0 until the first download completes, then holds the pending count at that moment and
     * serves as the denominator of the progress percentage.
     */
    private int total = 0;
    /**
     * Number of failed downloads. Their URLs remain in sendUrls, so this count is compared against
     * the list size to detect completion.
     */
    private long lostPackages = 0;
    /**
     * Tag object shared by every request of this parser, so cancelRequest can cancel them all
     * together.
     */
    private Object downloadGroup = new Object();

    public EndPointParser(final Activity activity, JsonObject data, final boolean download) {
        // All stored Realm data is deleted before anything is parsed, so the response replaces the
        // stored data rather than merging with it.
        RealmController.with(activity).deleteAll();
        this.mActivity = activity;
        this.download = download;
        dataNode = data.getAsJsonObject("data");
        folder = new File(Environment.getExternalStorageDirectory() + File.separator + "getrdone");
        File temp = new File(Environment.getExternalStorageDirectory() + File.separator + "getrdone/images");
        // In both branches the images subfolder is made after its parent, because mkdir, unlike
        // mkdirs, does not create missing parents.
        if (!folder.exists()) {
            folder.mkdirs();
            temp.mkdir();
        } else {
            folder.delete();
            folder.mkdir();
            temp.mkdir();
        }
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        Log.e("TAG", "EndPointParser: " + statFs.getFreeBytes());
        // 209715200 bytes is 200 × 1024 × 1024, the 200MB named in the dialog. Below that, OK
        // switches to data-only mode and parses. "Free up space" only closes the dialog, so
        // nothing is parsed and onFinish is not called.
        if (statFs.getFreeBytes() < 209715200L) {
            new AlertDialog.Builder(activity)
                    .setTitle("Low storage")
                    .setMessage("You have less than 200MB free storage space.\nFiles will be downloaded once opening.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The outer field has to be named through EndPointParser.this, because
                            // the final constructor parameter called download shadows it and
                            // cannot be assigned.
                            EndPointParser.this.download = false;
                            parseData();
                        }
                    })
                    .setNegativeButton("Free up space", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {
            parseData();
        }
    }

    private void parseData() {
        // In download mode the bar is determinate and is advanced by the download callbacks.
        // Otherwise it is indeterminate and is dismissed as soon as saving ends.
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setTitle("Loading");
        if (download) {
            progressDialog.setMessage("Downloading forms and templates");
            progressDialog.setIndeterminate(false);
        } else {
            progressDialog.setMessage("Downloading data");
            progressDialog.setIndeterminate(true);
        }
        progressDialog.setInverseBackgroundForced(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // realm has to be set before the first save call, because save uses this field directly.
        realm = RealmController.with(mActivity).getRealm();
        // saveUser and saveList sit outside any try block, so a missing or malformed field in
        // either one throws out of parseData before any documents are saved.
        saveUser();
        saveList();
        for (JsonElement jsonElement : dataNode.get("documents").getAsJsonArray()) {
            // Each top-level document gets its own try block, so a failure in one tree is logged
            // and the remaining top-level documents are still saved.
            try {
                saveDocument(jsonElement.getAsJsonObject(), "root");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!download || sendUrls.isEmpty()) {
            // Data-only mode or no file to download (an account with no files yet): finish as the
            // last download would, once the caller has set the callback.
            progressDialog.dismiss();
            // The new Handler is bound to the calling thread's looper. onFinish therefore runs
            // only after the current code, including the constructor, has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    downloadCallback.onFinish();
                }
            });
        }
    }

    /**
     * Each call opens and commits its own transaction. copyToRealm stores the object together with
     * the objects and RealmLists attached to it.
     */
    private void save(RealmObject realmObject) {
        Log.e("TAG", "save: ");
        realm.beginTransaction();
        realm.copyToRealm(realmObject);
        realm.commitTransaction();
    }

    /**
     * Every field is read with get(...).getAs..., so a missing key or a JSON null here throws. The
     * status is not read from the response and is always set to enabled.
     */
    private void saveUser() {
        RealmList<RealmString> item = new RealmList<>();
        User user = new User();
        JsonObject jsonUser = dataNode.getAsJsonObject("user");

        user.setId(jsonUser.get("id").getAsInt());
        user.setUsername(jsonUser.get("username").getAsString());
        user.setRole(jsonUser.get("role").getAsString());
        user.setEmail(jsonUser.get("email").getAsString());
        user.setTimezone(jsonUser.get("timezone").getAsString());
        user.setFullName(jsonUser.get("fullName").getAsString());
        user.setPhoneNumber(jsonUser.get("phoneNumber").getAsString());
        user.setCreatedAt(jsonUser.get("createdAt").getAsInt());
        user.setUpdatedAt(jsonUser.get("updatedAt").getAsInt());
        user.setUserStatus(UserStatus.USER_ENABLED.getStatus());
        user.setTerms_accepted(jsonUser.get("terms_accepted").getAsBoolean());
        for (JsonElement jsonNode : jsonUser.get("emailNotificationList").getAsJsonArray()) {
            item.add(new RealmString(jsonNode.getAsString()));
        }
        user.setEmailNotificationList(item);
        user.setToken(jsonUser.get("token").getAsString());
        save(user);
    }

    /**
     * When "lists" is JSON null, no list is saved. Otherwise each entry's items are stored as
     * RealmString values in their original order.
     */
    private void saveList() {
        RealmList<RealmString> item;
        ListItem listItem;
        if (!dataNode.get("lists").isJsonNull()) {
            for (JsonElement jsonNode : dataNode.get("lists").getAsJsonArray()) {
                JsonObject listObject = jsonNode.getAsJsonObject();
                item = new RealmList<>();
                listItem = new ListItem();
                listItem.setId(listObject.get("id").getAsInt());
                listItem.setNameDisplay(listObject.get("name_display").getAsString());
                listItem.setNameShortcode(listObject.get("name_shortcode").getAsString());
                for (JsonElement element : listObject.get("items").getAsJsonArray()) {
                    item.add(new RealmString(element.getAsString()));
                }
                listItem.setItems(item);
                save(listItem);
            }
        }
    }

    /**
     * Saves the tree depth-first, each parent before its children. The path records the display
     * names of the ancestors: a child of a top-level "Forms" document gets "root/Forms", and a
     * child of "Sub" under it gets "root/Forms/Sub".
     */
    private void saveDocument(JsonObject jsonDocument, String root) throws ExecutionException, InterruptedException, UnsupportedEncodingException, ParseException {
        Log.e("saveDocument: ", jsonDocument.toString());
        Document document = new Document();
        document.setId(jsonDocument.get("id").getAsString());
        document.setPath(root);
        document.setDisplayName(jsonDocument.get("displayName").getAsString());
        document.setType(jsonDocument.get("type").getAsString());
        document.setCreatedAt(jsonDocument.get("createdAt").getAsInt());
        document.setUpdatedAt(jsonDocument.get("updatedAt").getAsInt());

        if (!jsonDocument.get("documentDetails").isJsonNull()) {
            JsonObject jsonDocDetails = jsonDocument.get("documentDetails").getAsJsonObject();
            DocumentDetails documentDetails = new DocumentDetails();
            documentDetails.setFileName(jsonDocDetails.get("fileName").getAsString());
            documentDetails.setTemplate(jsonDocDetails.get("isTemplate").getAsBoolean());
            documentDetails.setRevNumber(jsonDocDetails.get("revNumber").getAsString());
            documentDetails.setUrl(jsonDocDetails.get("url").getAsString());
            // The file request is queued before the rest of the details are parsed. If a later
            // field throws, the download still runs even though this document is not saved.
            if (download) {
                download(documentDetails.getFileName(), jsonDocDetails.get("url").getAsString());
            }

            // A JSON-null size is stored as an empty string, not as null.
            documentDetails.setSize((jsonDocDetails.get("size").isJsonNull()) ? "" : jsonDocDetails.get("size").getAsString());

            if (!jsonDocDetails.get("templateDetails").isJsonNull()) {
                // Template details are read only when the value is a JSON object. A non-null value
                // of any other kind leaves the template details unset.
                if ((jsonDocDetails.get("templateDetails").isJsonObject())) {
                    JsonObject jsonTeDetails = jsonDocDetails.get("templateDetails").getAsJsonObject();
                    TemplateDetails templateDetails = new TemplateDetails();
                    templateDetails.setRequired_daily_submission(jsonTeDetails.get("required_daily_submission").getAsBoolean());
                    RealmList<RealmString> dataList = new RealmList<>();
                    for (JsonElement element : jsonTeDetails.get("global_notification_email_list").getAsJsonArray()) {
                        dataList.add(new RealmString(element.getAsString()));
                    }
                    templateDetails.setGlobal_notification_email_list(dataList);
                    // A JSON-null serial number is stored as null.
                    templateDetails.setSerialNumber((jsonTeDetails.get("serialNumber").isJsonNull()) ? null : jsonTeDetails.get("serialNumber").getAsString());
                    dataList = new RealmList<>();

                    for (JsonElement element : jsonTeDetails.get("required_fields").getAsJsonArray()) {
                        dataList.add(new RealmString(element.getAsString()));
                    }
                    // The required fields are copied into a fresh list because dataList is cleared
                    // and reused right after.
                    RealmList<RealmString> realmString = new RealmList<>();
                    realmString.addAll(dataList);
                    templateDetails.setRequired_fields(realmString);
                    dataList.clear();

                    // Each submission is built with its submitter nested inside it. Nullable text
                    // fields such as latitude, longitude, comment and jsonData are stored as null
                    // when the JSON value is null.
                    RealmList<SubmissionHistory> submissionList = new RealmList<>();
                    for (JsonElement element : jsonTeDetails.get("submissionHistory").getAsJsonArray()) {
                        JsonObject jsonObject = element.getAsJsonObject();
                        SubmissionHistory submission = new SubmissionHistory();
                        submission.setId(jsonObject.get("id").getAsString());
                        SubmittedBy submittedBy = new SubmittedBy();
                        submittedBy.setId(jsonObject.get("submittedBy").getAsJsonObject().get("id").getAsString());
                        submittedBy.setName(jsonObject.get("submittedBy").getAsJsonObject().get("name").getAsString());
                        submission.setSubmittedBy(submittedBy);
                        submission.setRevNumber(jsonObject.get("revNumber").getAsInt());
                        if (!jsonObject.get("latitude").isJsonNull())
                            submission.setLatitude(jsonObject.get("latitude").getAsString());
                        else
                            submission.setLatitude(null);
                        if (!jsonObject.get("longitude").isJsonNull())
                            submission.setLongitude(jsonObject.get("longitude").getAsString());
                        else
                            submission.setLongitude(null);
                        if (!jsonObject.get("comment").isJsonNull())
                            submission.setComment(jsonObject.get("comment").getAsString());
                        else
                            submission.setComment(null);
                        submission.setHasAttachment(jsonObject.get("hasAttachment").getAsBoolean());
                        submission.setNumberOfAttachment(jsonObject.get("numberOfAttachment").getAsInt());
                        // The date string is parsed as day-month-year with a 24-hour hour field
                        // and stored as epoch milliseconds in text form. A string in another
                        // format throws ParseException, which aborts the current top-level
                        // document in parseData.
                        submission.setDate(String.valueOf(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).parse(jsonObject.get("date").getAsString()).getTime()));
                        submission.setTemplateName(jsonObject.get("templateName").getAsString());
                        submission.setUrl(jsonObject.get("url").getAsString());
                        // Links the submission back to its owning document through the document
                        // id, which is already set at this point.
                        submission.setParentId(document.getId());
                        submission.setSize(jsonObject.get("size").getAsInt());
                        if (!jsonObject.get("jsonData").isJsonNull())
                            submission.setJsonData(jsonObject.get("jsonData").getAsString());
                        else
                            submission.setJsonData(null);
                        submissionList.add(submission);
                    }
                    templateDetails.setSubmissionHistory(submissionList);
                    documentDetails.setTemplateDetails(templateDetails);
                }
            }
            document.setDocumentDetails(documentDetails);
        }
        // childCount is left at its default when "items" is JSON null. The same check guards the
        // recursion below.
        if (!jsonDocument.get("items").isJsonNull())
            document.setChildCount(jsonDocument.get("items").getAsJsonArray().size());
        // The parent is saved before its children are processed, so an exception inside a child
        // leaves the parent and any earlier siblings stored.
        save(document);
        if (!jsonDocument.get("items").isJsonNull()) {
            for (JsonElement jsonElement : jsonDocument.get("items").getAsJsonArray()) {
                saveDocument(jsonElement.getAsJsonObject(), root + "/" + document.getDisplayName());
            }
        }
    }

    private void download(String fileName, String url) throws ExecutionException, InterruptedException, UnsupportedEncodingException {
        // Spaces in the file name become underscores, so "Daily Check.pdf" is written as
        // "Daily_Check.pdf" inside the download folder.
        File downloadFile = new File(folder + "/" + fileName.replace(" ", "_"));
        // Names that resolve outside the download folder, for example ones containing "../", are
        // logged and skipped. They are never added to sendUrls.
        if (!isInsideFolder(downloadFile)) {
            Log.e("TAG", "download: skipping file outside download folder: " + fileName);
            return;
        }
        // Spaces in the URL become %20. The same encoded string is later matched against the
        // request URI to remove the entry on success.
        sendUrls.add(url.replace(" ", "%20"));
        Ion.with(mActivity)
                .load(url.replace(" ", "%20"))
                .setTimeout(30000)
                .setLogging("DOWNLOAD", Log.VERBOSE)
                .group(downloadGroup)
                .write(downloadFile)
                .withResponse()
                .then(new FutureCallback<Response<File>>() {
                    @Override
                    public void onCompleted(Exception e, Response<File> result) {
                        // The first completion fixes total at the pending count, which still
                        // includes the URL that just completed. With 4 pending downloads and a
                        // first success, total is 4, one URL is removed and progress is (4 − 3) ×
                        // 100 / 4 = 25.
                        if (total == 0) {
                            total = sendUrls.size();
                        }
                        // A null response or a null file counts as a failure: the URL stays
                        // pending and lostPackages is incremented.
                        if (result == null || result.getResult() == null) {
                            lostPackages++;
                        } else {
                            sendUrls.remove(result.getRequest().getRequestLine().getUri());
                            Log.e("TAG", "onCompleted: " + result.getResult().getPath());
                        }
                        // Finished once only failed downloads remain pending
                        if (sendUrls.size() <= lostPackages) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            downloadCallback.onFinish();
                        }
                        // Integer percentage of the downloads that have left the pending list
                        // since total was fixed.
                        progressDialog.setProgress(((total - sendUrls.size()) * 100) / total);
                    }
                });
    }

    private void cancelRequest() {
        // Cancels every request tagged with downloadGroup through Ion's default instance.
        Ion.getDefault(mActivity).cancelAll(downloadGroup);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before comparing. The trailing
     * separator stops a sibling such as "/base2/x" from matching the base "/base". If the path
     * cannot be resolved, false is returned, so the file is skipped.
     */
    private boolean isInsideFolder(File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The callback must be set before any download finishes, and before the finish that parseData
     * posts when there is nothing to download, because onFinish is called without a null check.
     */
    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * Implemented by the caller to learn when parsing is finished and downloads have settled.
     */
    public interface DownloadCallback {
        void onFinish();
    }
}
