/*
 * Main screen of the app, with a side drawer, a folder-based document list, account and terms
 * checks, background sync and handling of pending uploads at logout. onCreate records
 * connectivity, builds the toolbar and drawer, and adds the document list. It then registers the
 * sync broadcast receiver, shows the terms or account-status dialogs when needed, and arms a
 * weekly notification alarm on install or upgrade. Folder navigation is shared through the
 * Singleton PATH string, and network state through Singleton ONLINE. onResume schedules the
 * recurring "sync" job, and onPause and onDestroy cancel it. At logout, unsynced submissions can
 * be sent through upload, which then downloads the stored copy, posts the saved form data and logs
 * out once nothing is left pending.
 */
package com.mellarel.grdandroid;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellarel.grdandroid.application.MyApplication;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.dialogs.AboutUsFragment;
import com.mellarel.grdandroid.dialogs.TermsDialog;
import com.mellarel.grdandroid.fragments.AllHistoryFragment;
import com.mellarel.grdandroid.fragments.DocumentListFragment;
import com.mellarel.grdandroid.fragments.SettingFragment;
import com.mellarel.grdandroid.fragments.SubmitNewFragment;
import com.mellarel.grdandroid.fragments.TrailFragment;
import com.mellarel.grdandroid.models.SubmissionHistory;
import com.mellarel.grdandroid.receivers.ConnectivityReceiver;
import com.mellarel.grdandroid.receivers.NotificationReceiver;
import com.mellarel.grdandroid.receivers.SyncReceiver;
import com.mellarel.grdandroid.services.SyncService;
import com.mellarel.grdandroid.utils.SessionManager;
import com.mellarel.grdandroid.utils.Singleton;
import com.mellarel.grdandroid.utils.UserStatus;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for drawer menu clicks, connectivity changes, the terms dialog closing, and
 * the submit fragment's request to go back.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        ConnectivityReceiver.ConnectivityReceiverListener, TermsDialog.OnCloseListener, SubmitNewFragment.OnSubmitNewFragmentInteractionListener {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set to true when an account-status dialog is shown, and reset to false whenever the terms
     * dialog reports its close.
     */
    public static boolean shownSomething;
    private DrawerLayout drawer;
    private TextView title;
    private Toolbar toolbar;
    private Button upload;
    /**
     * Only read by initFragment; while false, the trail prompt fragment is not added.
     */
    private boolean isDemo = false;
    private boolean isLogin;
    /**
     * Kept so onClose can dismiss the same terms dialog that initDialog showed.
     */
    private TermsDialog dialog;
    private IntentFilter intentFilter;
    /**
     * Built together with intentFilter in initBroadCast; onCreate registers it and onDestroy
     * unregisters it.
     */
    private SyncReceiver receiver;
    /**
     * Null until the first onResume calls initJob; each later onResume replaces it with a new
     * dispatcher.
     */
    private FirebaseJobDispatcher dispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_layout);

        // Runs before initView so Singleton ONLINE is set before any fragment or dialog can read
        // it. initView must come before initDrawer, because the drawer toggle is built with the
        // toolbar that initView finds.
        checkConnection();
        initView();
        initDrawer();
        initFragment();
        // initBroadCast creates the receiver and filter that registerReceiver hands to the
        // framework, so it has to run first.
        initBroadCast();
        registerReceiver();

        // The terms dialog appears on every launch until the stored user is marked as having
        // accepted; sendAcceptionRequest sets that mark.
        if (!RealmController.with(this).getUser().isTerms_accepted()) {
            initDialog();
        }

        statusNotify();

        checkFirstRun();
    }

    /**
     * Compares the stored user status with two known values. A disabled account gets a dialog that
     * cannot be cancelled and whose only button logs out. An unpaid account gets a warning that
     * can be dismissed. A null status or any other value shows nothing.
     */
    public void statusNotify() {
        String userStatus = RealmController.with(this).getUser().getUserStatus();
        if (userStatus != null) {
            if (userStatus.equals(UserStatus.USER_DISABLED.getStatus())) {
                shownSomething = true;
                new AlertDialog.Builder(this)
                        .setTitle("Account Disabled")
                        .setMessage("Account Disabled. You do not have access to the app.")
                        .setCancelable(false)
                        .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                SessionManager sessionManager = new SessionManager(MainActivity.this);
                                sessionManager.logoutUser();
                            }
                        })
                        .create()
                        .show();

            } else if (userStatus.equals(UserStatus.USER_NOT_PAYED.getStatus())) {
                shownSomething = true;
                new AlertDialog.Builder(this)
                        .setTitle("Subscription problems")
                        .setMessage(" There is an issue with your subscription, please contact your administrator. Uploads will resume once the issue is resolved.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        }
    }

    /**
     * Overload with no arguments that passes the fields to the framework's registerReceiver, so
     * the receiver gets broadcasts with the actions "DATA" and "STATUS".
     */
    public void registerReceiver() {
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Cancels only the job tagged "sync", and only once initJob has created a dispatcher. It does
     * not unregister the broadcast receiver; onDestroy does that separately.
     */
    public void unregisterReceiver() {
        if (dispatcher != null)
            dispatcher.cancel("sync");
    }

    private void initBroadCast() {
        receiver = new SyncReceiver(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("DATA");
        intentFilter.addAction("STATUS");
    }

    private void initDialog() {
        dialog = new TermsDialog();
        dialog.setOnCloseListener(this);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "Terms");
    }

    /**
     * Called from each onResume. It builds a recurring job that starts SyncService only on an
     * unmetered network, with an execution window of 0 to 60 seconds. With Lifetime.FOREVER the
     * library keeps the job across device reboots. Because it uses the same "sync" tag and
     * setReplaceCurrent(true), a repeated call replaces the earlier job instead of adding a second
     * one.
     */
    public void initJob() {
        // Create a new dispatcher using the Google Play driver.
        dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job job = dispatcher.newJobBuilder()
                .setService(SyncService.class)
                .setTag("sync")
                .setLifetime(Lifetime.FOREVER)
                .setRecurring(true)
                .setTrigger(Trigger.executionWindow(0, 60))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(Constraint.ON_UNMETERED_NETWORK)
                .build();
        // mustSchedule throws when the driver cannot schedule the job, unlike schedule, which
        // returns a result code.
        dispatcher.mustSchedule(job);
    }

    /**
     * Seeds the ONLINE flag with the current state at creation. Later changes arrive through
     * onNetworkConnectionChanged once onResume has set this activity as the listener.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        onNetworkConnectionChanged(isConnected);
    }

    private void initDrawer() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is tied to the toolbar found in initView; the overridden callbacks keep the
        // drawer drawn above the content while it moves.
        ActionBarDrawerToggle drawerToggle =
                new ActionBarDrawerToggle(this, drawer,
                        toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                    public void onDrawerClosed(View view) {
                        supportInvalidateOptionsMenu();
                    }

                    public void onDrawerOpened(View drawerView) {
                        drawer.bringChildToFront(drawerView);
                        drawer.requestLayout();
                    }

                    public void onDrawerSlide(View view, float slideOffset) {
                        super.onDrawerSlide(view, slideOffset);
                        // Shifts the main content left by the visible part of the drawer. For
                        // example, a 300 px drawer at slideOffset 0.5 moves the view to -150 px,
                        // so the content slides away from the end-side drawer.
                        findViewById(R.id.view).setTranslationX(-(slideOffset * view.getWidth()));
                        drawer.bringChildToFront(view);
                        drawer.requestLayout();
                    }

                };
        drawer.setDrawerListener(drawerToggle);


        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * The document list is added under the tag "documentList", which onBackPressed and
     * goBackToMain look up by that string. The trail fragment is always created but only added in
     * demo mode.
     */
    private void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DocumentListFragment documentListFragment = new DocumentListFragment();
        TrailFragment trailFragment = new TrailFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, documentListFragment, "documentList");

        if (isDemo) {
            fragmentTransaction.add(R.id.container, trailFragment, "trailPrompt");
        }

        fragmentTransaction.commit();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both content insets are given in pixels.
        toolbar.setContentInsetsAbsolute(10, 10);
        upload = (Button) findViewById(R.id.upload);
        // Asks for confirmation before leaving the app. Yes opens the portal address in an
        // external viewer through ACTION_VIEW; No only closes the dialog.
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new android.support.v7.app.AlertDialog.Builder(MainActivity.this)
                        .setTitle("Uploading Documents")
                        .setMessage(getString(R.string.msg_upload))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("http://portal.example"));
                                startActivity(intent);
                            }
                        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                        .show();
            }
        });
        title = (TextView) findViewById(R.id.title);
        // createFromAsset throws a RuntimeException if the font file is not in the assets folder.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Ruda-Regular.ttf");
        title.setTypeface(typeface);
        // The toolbar image is the only shown control that opens the drawer, and it opens it from
        // the end edge.
        toolbar.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.END);
            }
        });
    }


    /**
     * While the document list is visible, Back goes up one folder instead of leaving. For example,
     * PATH "root/Forms/Safety" becomes "root/Forms" with the title "Forms", then "root" with the
     * app name. At "root", which has no slash, PATH stays the same and the list is reloaded. So
     * Back never closes the activity while the list is visible.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().findFragmentByTag("documentList") != null && getSupportFragmentManager().findFragmentByTag("documentList").isVisible()) {
            Log.e(TAG, Singleton.getInstance().PATH);
            String path = Singleton.getInstance().PATH;

            // Split before the trim below, so its second-to-last element is the name of the folder
            // that becomes current.
            String[] pathParts = path.split("/");

            // Go up one folder level
            if (path.lastIndexOf("/") >= 0) {
                int lastSlashPosition = path.lastIndexOf("/");
                path = path.substring(0, lastSlashPosition);

            }

            Singleton.getInstance().PATH = path;

            if (!Singleton.getInstance().PATH.equals("root")) {

                // With PATH trimmed from "root/A/B" to "root/A", pathParts is [root, A, B], and
                // index length-2 gives "A".
                String folderName = pathParts[pathParts.length - 2];
                title.setText(folderName);
            } else
                title.setText(R.string.app_name);
            ((DocumentListFragment) getSupportFragmentManager().findFragmentByTag("documentList")).initAdapter();
        } else if ((getSupportFragmentManager().findFragmentByTag("HistoryFragment") == null || !getSupportFragmentManager().findFragmentByTag("HistoryFragment").isVisible())
                && (getSupportFragmentManager().findFragmentByTag("SettingFragment") == null || !getSupportFragmentManager().findFragmentByTag("SettingFragment").isVisible())) {
            // Reached only when none of the list, history or settings screens is visible; while
            // history or settings is showing, Back does nothing.
            super.onBackPressed();

        }
    }

    /**
     * Used by the home menu entry to reset the toolbar title to the app name.
     */
    public void changeTitle(String name, boolean isDocument) {
        title.setText(name);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        Log.e(TAG, "onNavigationItemSelected: " + id);

        switch (id) {
            case R.id.about_us:
                new AboutUsFragment().show(getFragmentManager(), "tag");
                break;
            case R.id.history:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new AllHistoryFragment(), "HistoryFragment").commit();
                break;
            case R.id.home:
                Singleton.getInstance().PATH = "root";

                getSupportFragmentManager().beginTransaction().replace(R.id.container, new DocumentListFragment(), "documentList").commit();
                changeTitle(getResources().getString(R.string.app_name), false);
                break;
            case R.id.settings:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingFragment(), "SettingFragment").commit();
                break;
            case R.id.tutorial:
                startActivity(new Intent(this, ScreenSliderPagerActivity.class));
                break;
            case R.id.logout:
                // Pending submissions decide the logout path: with none, logout is immediate and
                // the activity finishes.
                final RealmResults<SubmissionHistory> nonSyncSubmittions = RealmController.getInstance().getNonSyncSubmittions();
                if (nonSyncSubmittions.size() > 0) {
                    new android.support.v7.app.AlertDialog.Builder(this)
                            .setTitle("Pending Data")
                            .setMessage("would you like to upload them before logging out?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // Each upload logs out by itself once its callback finds no
                                    // unsynced rows left. While offline, only a toast is shown and
                                    // the user stays logged in.
                                    if (Singleton.getInstance().ONLINE) {
                                        for (SubmissionHistory sub : nonSyncSubmittions) {
                                            upload(sub);
                                        }
                                    }else {
                                        Toast.makeText(MainActivity.this, "Please Check your connection", Toast.LENGTH_SHORT).show();
                                        dialogInterface.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SessionManager sessionManager = new SessionManager(MainActivity.this);
                                    // Choosing NO logs out without sending the pending
                                    // submissions.
                                    sessionManager.logoutUser();
                                }
                            })
                            .create()
                            .show();
                } else {
                    SessionManager sessionManager = new SessionManager(this);
                    sessionManager.logoutUser();
                    finish();

                }
                break;
            default:

                getSupportFragmentManager().beginTransaction().replace(R.id.container, new DocumentListFragment(), "documentList").commit();
                break;

        }

        drawer.closeDrawers();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here rather than in onCreate, so connectivity callbacks reach this activity
        // only after it resumes.
        MyApplication.getInstance().setConnectivityListener(this);
        // Scheduled in onResume and cancelled in onPause, so the sync job exists only while this
        // activity is in the foreground.
        initJob();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the "sync" job; the next line unregisters the receiver that onCreate registered.
        unregisterReceiver();
        unregisterReceiver(receiver);
        dispatcher.cancel("sync");
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // Shared flag that the logout upload path checks before sending anything.
        Singleton.getInstance().ONLINE = isConnected;
    }


    @Override
    public void onClose(boolean isSelected) {
        shownSomething = false;
        if (isSelected) {
            dialog.dismiss();
            sendAcceptionRequest();
        } else {
            Toast.makeText(this, "You need to accept Terms & Conditions", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendAcceptionRequest() {
        JsonObject json = new JsonObject();
        json.addProperty("acceptTerms", true);

        // Sends the request with the user's bearer token. When it completes, the callback marks
        // the stored user as having accepted, so onCreate skips the dialog on later launches.
        Ion.with(this).load(Singleton.getInstance().API_PREFIX + "accept-terms").addHeader("Authorization", "Bearer " + RealmController.with(this).getUser().getToken()).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                Log.e(TAG, "Terms Accepted");
                RealmController.getInstance().acceptTerms();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the recurring sync once the activity leaves the foreground; onResume schedules it
        // again.
        dispatcher.cancel("sync");
    }

    /**
     * Uploads one pending submission as a PDF. On a success status it records the server's copy
     * locally, downloads the stored file, and posts the saved JSON form data. The user is logged
     * out once no unsynced submissions remain. Each answer closes its progress dialog; a network
     * error or a refused upload is reported.
     */
    private void upload(final @NonNull SubmissionHistory submittion) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Uploading");
        progressDialog.setMessage("Uploading pending files");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // The directory from getPath already ends with "/", so for id "42" and template "Site
        // Check" this logs ".../getrdone/42_Site Check".
        String filePath = getPath().toString() + submittion.getId() + "_" + submittion.getTemplateName();

        Log.d("UPLOAD", "File we are uploading is: " + filePath);

        // Latitude, longitude and comment are URI-encoded so spaces or "&" cannot break the query
        // string. The parent id, attachment count and page count are inserted as they are.
        String command = String.format(Singleton.getInstance().API_PREFIX + "upload-file?id=%1$s&lat=%2$s&lon=%3$s&msg=%4$s&att=%5$s&pge=%6$s", submittion.getParentId(), Uri.encode(submittion.getLatitude()), Uri.encode(submittion.getLongitude()), Uri.encode(submittion.getComment()), submittion.getNumberOfAttachment(), submittion.getPageCount());

        // A multipart POST with a 30-second timeout. The file part's name has spaces turned into
        // underscores, so the example above sends "42_Site_Check".
        Ion.with(this)
                .load("POST", command)
                .setTimeout(30000)
                .addHeader("Authorization", "Bearer " + RealmController.with(this).getUser().getToken())
                .setMultipartFile("test", "application/pdf", new File(getPath() + submittion.getId() + "_" + submittion.getTemplateName().replace(" ", "_")))
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(@Nullable Exception e, @NonNull JsonObject result) {
                        // Dismissed before any branch runs, so the progress dialog closes on every
                        // outcome, including a network error.
                        progressDialog.dismiss();
                        if (e != null) {
                            Log.e("TAG", "onCompleted: ", e);
                            Toast.makeText(MainActivity.this, "Error while trying to connect !!", Toast.LENGTH_SHORT).show();
                        } else {
                            String status = result.get("status").getAsString();
                            if (status.equals("uploadedSuccessfully")) {
                                JsonObject submittedFileJsonObject = result.get("data").getAsJsonObject().get("submittedFile").getAsJsonObject();
                                SubmissionHistory submissionHistory = new SubmissionHistory();
                                submissionHistory.setId(submittedFileJsonObject.get("id").getAsString());
                                // The display name comes from the local document that matches the
                                // server's templateId, not from the local submission.
                                submissionHistory.setTemplateName(RealmController.getInstance().getDocumentsById(submittedFileJsonObject.get("templateId").getAsString()).getDisplayName());
                                submissionHistory.setRevNumber(submittedFileJsonObject.get("revNumber").getAsInt());
                                submissionHistory.setUrl(submittedFileJsonObject.get("url").getAsString());
                                try {
                                    // downloadFile turns spaces into underscores itself, so the
                                    // raw id-and-name string is passed here.
                                    downloadFile(submissionHistory.getId() + "_" + submissionHistory.getTemplateName(), submissionHistory.getUrl());
                                } catch (JSONException | ExecutionException | InterruptedException e1) {
                                    e1.printStackTrace();
                                }

                                String str_date = submittedFileJsonObject.get("date").getAsString();
                                // The server writes a 24-hour time. The result is stored as epoch
                                // milliseconds, as every reader of the date expects.
                                DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
                                // A ParseException jumps straight to the catch block, skipping the
                                // remaining setters, sendSumissionData and updateSubmissionStatus,
                                // so the local row stays unsynced.
                                try {
                                    Date date = formatter.parse(str_date);
                                    submissionHistory.setDate(String.valueOf(date.getTime()));
                                    submissionHistory.setNumberOfAttachment(submittedFileJsonObject.get("numberOfAttachment").getAsInt());
                                    submissionHistory.setComment(submittedFileJsonObject.get("comment").getAsString());
                                    submissionHistory.setLongitude(submittedFileJsonObject.get("longitude").getAsString());
                                    submissionHistory.setLatitude(submittedFileJsonObject.get("latitude").getAsString());
                                    sendSumissionData(submissionHistory.getId(), submittion.getId());
                                    // Hands RealmController both the local pending submission and
                                    // the record built from the server's reply.
                                    RealmController.getInstance().updateSubmissionStatus(submittion, submissionHistory);

                                } catch (IOException | ParseException e1) {
                                    e1.printStackTrace();
                                }

                            } else {
                                Toast.makeText(MainActivity.this, result.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                            // Checked after a success or a refusal, but not after a network error.
                            // A refused upload stays unsynced, so logout waits until every pending
                            // row has gone through.
                            if (RealmController.getInstance().getNonSyncSubmittions().size() < 1) {
                                SessionManager sessionManager = new SessionManager(MainActivity.this);
                                sessionManager.logoutUser();
                            }
                        }
                    }
                });
    }

    /**
     * Posts the form JSON saved under the local submission id in the "JSONSubmissionData"
     * preferences, tagged with the server's submission id; when nothing is saved, an empty string
     * is sent. The entry is removed only after a reply with no exception, so a failed post leaves
     * it stored.
     */
    private void sendSumissionData(String id, final String submissionStringId) throws IOException {

        // Read the json data saved for this submission.
        SharedPreferences pref = getSharedPreferences("JSONSubmissionData", 0); // 0 - for private mode
        final String jsonData = pref.getString(submissionStringId, "");

        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("pdfData", jsonData);

        Ion.with(this).load("POST", Singleton.getInstance().API_PREFIX + "save-submission-data").addHeader("Authorization", "Bearer " + RealmController.with(this).getUser().getToken()).setJsonObjectBody(json).as(JSONObject.class).setCallback(new FutureCallback<JSONObject>() {
            @Override
            public void onCompleted(Exception e, JSONObject result) {
                Log.e("TAG", jsonData);
                if (e != null) {
                    Log.e(TAG, "onError: " + e.toString());

                } else {
                    SharedPreferences pref = getSharedPreferences("JSONSubmissionData", 0);
                    // 0 - for private mode
                    SharedPreferences.Editor editor = pref.edit();
                    // commit writes synchronously, so the entry is gone before the log line below
                    // runs.
                    editor.remove(submissionStringId)
                            .commit();
                    Log.e(TAG, "onCompleted: " + result.toString());

                }

            }
        });

    }

    /**
     * Runs the back logic once, or twice when isBack is true. For example, in the document list at
     * "root/A/B", isBack true ends at "root".
     */
    @Override
    public void goBackToMain(boolean isBack) {
        onBackPressed();

        if (isBack) {
            onBackPressed();
        }
    }

    /**
     * Makes sure the "getrdone" folder exists on external storage and deletes any file already
     * stored under the given name. It then starts an asynchronous download into the name with
     * spaces turned into underscores. If mkdirs fails, the download is skipped. The callback does
     * nothing, so the download result is not reported.
     */
    private void downloadFile(@NonNull String fileName, String url) throws JSONException, ExecutionException, InterruptedException {
        File futureStudioIconFile = new File(Environment.getExternalStorageDirectory() + File.separator + "getrdone");
        boolean isDone = true;
        if (!futureStudioIconFile.exists()) {
            isDone = futureStudioIconFile.mkdirs();
        }
        File delFile = new File(Environment.getExternalStorageDirectory() + File.separator + "getrdone/" + fileName);
        delFile.delete();
        if (isDone) {

            Ion.with(this)
                    .load(url)
                    .write(new File(futureStudioIconFile + "/" + fileName.replace(" ", "_")))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File file) {
                        }
                    });
        }
    }

    /**
     * false hides and disables the upload button; true shows and enables it.
     */
    public void enableUploadButton(Boolean bool) {
        if (!bool) {
            upload.setVisibility(View.GONE);
            upload.setEnabled(false);
        } else {
            upload.setVisibility(View.VISIBLE);
            upload.setEnabled(true);
        }
    }

    /**
     * Ends with a separator so callers can append a file name directly.
     */
    @NonNull
    private String getPath() {
        return Environment.getExternalStorageDirectory() + File.separator + "getrdone/";
    }

    /**
     * Stores the version code 33 in preferences. A new install, or a stored code lower than 33,
     * schedules a repeating weekly alarm that broadcasts to NotificationReceiver, with the first
     * run immediately. An equal code returns early without writing. A higher stored code sets no
     * alarm but is overwritten with 33.
     */
    private void checkFirstRun() {

        final String PREFS_NAME = "MyPrefsFile";
        final String PREF_VERSION_CODE_KEY = "version_code";
        final int DOESNT_EXIST = -1;

        // Get current version code
        int currentVersionCode = 33;

        // Get saved version code
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Returns -1 when no version has been stored yet. For example, a fresh install reads -1,
        // schedules the alarm and saves 33, so the next launch reads 33 and returns early.
        int savedVersionCode = prefs.getInt(PREF_VERSION_CODE_KEY, DOESNT_EXIST);

        // Check for first run or upgrade
        if (currentVersionCode == savedVersionCode) {

            // This is just a normal run

            return;

        } else if (savedVersionCode == DOESNT_EXIST) {

            // This is a new install (or the user cleared the shared preferences)

            PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, NotificationReceiver.class), 0);
            // Both branches build the same PendingIntent with request code 0, so setting the alarm
            // again replaces any earlier one rather than adding a second alarm.
            AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            if (mgr != null)
                // set timer to start every week, and call our receiver
                mgr.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(), AlarmManager.INTERVAL_DAY * 7, pi);


        } else if (currentVersionCode > savedVersionCode) {

            // This is an upgrade

            PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, NotificationReceiver.class), 0);
            AlarmManager mgr = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            if (mgr != null)
                // set timer to start every week, and call our receiver
                mgr.setRepeating(AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis(), AlarmManager.INTERVAL_DAY * 7, pi);
        }

        // Update the shared preferences with the current version code
        prefs.edit().putInt(PREF_VERSION_CODE_KEY, currentVersionCode).apply();
    }
}
