/*
 * Runs the login screen. On creation it asks for storage and location permissions, then either
 * sends a user with a stored session on to MainActivity or deletes the default Realm database and
 * shows the login form. A login posts the credentials as JSON to the API and, on a "success"
 * status, resets the sync timestamps and runs EndPointParser. Only when the parser reports it has
 * finished are the session and demo flag saved and the slider screen opened. The screen also
 * offers a reset-password dialog, an about dialog, a signup link, and a fragment container that
 * onRequestSent closes.
 */
package com.mellarel.grdandroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.mellarel.grdandroid.db.RealmController;
import com.mellarel.grdandroid.dialogs.AboutUsFragment;
import com.mellarel.grdandroid.fragments.RequestDetailsFragment;
import com.mellarel.grdandroid.models.EndPoint;
import com.mellarel.grdandroid.parser.EndPointParser;
import com.mellarel.grdandroid.utils.SessionManager;
import com.mellarel.grdandroid.utils.Singleton;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

import java.util.Date;

/**
 * Acts as the click listener for the about, reset, login and register views, and receives
 * RequestDetailsFragment's callback.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, RequestDetailsFragment.OnRequestDetailsListener {

    /**
     * Hidden again by onRequestSent, which also brings the login button back.
     */
    private View fragmentContainer;
    private static final String TAG = "LoginActivity";
    /**
     * Static, so every instance shares one value; whatever it holds when a login finishes is saved
     * under the "DEMO" key.
     */
    public static boolean isDemo = false;

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private TextView mResetPasswordTextView;
    private TextView mRegisterLink;
    private SessionManager sessionManager;
    private Button loginButton;
    private RequestDetailsFragment requestDetailsFragment;
    /**
     * Set only inside the parser's onFinish, just before the session is created.
     */
    private String access_token;
    /**
     * Decides whether back closes the fragment or leaves the activity; onRequestSent resets it to
     * false.
     */
    private boolean fragmentShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The shared PATH is reset to "root" each time this screen is created, before anything
        // else runs.
        Singleton.getInstance().PATH="root";
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_login);
        initView();
        sessionManager = new SessionManager(this);
        // The permission request comes before the session check, so it is made even when the
        // activity moves straight on to MainActivity.
        requestPermission();
        if (sessionManager.isLoggedIn()) {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing keeps the login screen off the back stack, so back from MainActivity does
            // not return here.
            finish();
        } else {
            try {
                // Any open Realm instance is closed first because Realm refuses to delete a file
                // that still has open instances; any failure is only printed and the form is still
                // shown.
                if (RealmController.getInstance() != null)
                    RealmController.getInstance().close();
                Realm.deleteRealm(Realm.getDefaultConfiguration());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One request code covers all three permissions.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1001;

    private void requestPermission() {
        // If any one of the three is missing, all three are requested, e.g. storage granted but
        // fine location not still asks for all three.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST_CODE);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // The length check skips the dialog when results come back empty, as after an
                // interrupted request; results of [granted, denied, granted] show the dialog.
                if (grantResults.length >= 3 && (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED ||  grantResults[2] != PackageManager.PERMISSION_GRANTED)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Permission Denied")
                            .setMessage("We need the Storage, location permission so the application Works")
                            .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accept asks again, so the prompt repeats until everything is
                                    // granted or Deny closes the activity.
                                    requestPermission();
                                }
                            })
                            .setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initView() {
        mEmailEditText = (EditText) findViewById(R.id.email_input);
        mPasswordEditText = (EditText) findViewById(R.id.password_input);
        mResetPasswordTextView = (TextView) findViewById(R.id.reset_password);
        // Kept local because only its click listener is needed later.
        TextView mAboutUsTextView = (TextView) findViewById(R.id.about_us);
        mRegisterLink = (TextView) findViewById(R.id.register_link);
        fragmentContainer = findViewById(R.id.fragment_container);

        loginButton = (Button) findViewById(R.id.login_button);
        mResetPasswordTextView.setOnClickListener(this);
        mAboutUsTextView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        mRegisterLink.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // initView registers all four views handled here.
        switch (v.getId()) {
            case R.id.about_us:
                AboutUsFragment aboutUsFragment = new AboutUsFragment();
                aboutUsFragment.show(getFragmentManager(), "tag");
                break;
            case R.id.reset_password:
                showResetPasswordDialog();
                break;
            case R.id.login_button:
                // isEmpty returns true when a field is blank, so the request goes out only when
                // both are filled.
                if (!isEmpty())
                    sendRequest();
                break;
            case R.id.register_link:
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                // A VIEW intent with the BROWSABLE category opens the signup page in a browser.
                i.setData(Uri.parse("https://cms.app-portal.example/signup/"));
                startActivity(i);
                break;
        }
    }

    private void showResetPasswordDialog() {
        final EditText tEmailEditText = new EditText(this);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Reset Password")
                .setMessage("Enter your Email address")
                .setView(tEmailEditText)
                .setPositiveButton("Reset", null).setNegativeButton("Cancel", null).create();
        dialog.show();
        // Set on the button itself, so that an empty e-mail leaves the dialog open with its error.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(tEmailEditText.getText())) {
                    sendResetPasswordRequest(tEmailEditText.getText().toString(), dialog);
                } else {
                    tEmailEditText.setError(getString(R.string.empty_field_error));
                }
            }
        });


    }

    /**
     * Asks the server to send a reset e-mail and closes the given dialog once the call succeeds.
     */
    private void sendResetPasswordRequest(String email, final DialogInterface dialog) {
        Ion.with(LoginActivity.this)
                .load(String.format("%1$sresetpassword?email=%2$s", Singleton.getInstance().API_PREFIX, Uri.encode(email)))
                .noCache()
                .as(EndPoint.class)
                .setCallback(new FutureCallback<EndPoint>() {
                    @Override
                    public void onCompleted(Exception e, EndPoint endPoint) {
                        if (e != null) {
                            Log.e(TAG, "onCompleted: ", e);
                            Toast.makeText(LoginActivity.this, "Error while trying to connect !!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, "A reset password request is sent to your email address", Toast.LENGTH_LONG).show();
                            // The dialog is dismissed only on success; after a connection error it
                            // stays open with the address intact for a retry.
                            dialog.dismiss();
                        }
                    }
                });
    }

    private void sendRequest() {
        // The progress dialog cannot be cancelled, which blocks input until the callback dismisses
        // it.
        final ProgressDialog loginDialog = new ProgressDialog(LoginActivity.this);
        loginDialog.setTitle("Signing in");
        loginDialog.setMessage("Login in progress");
        loginDialog.setCancelable(false);
        loginDialog.show();

        final JsonObject requestBody = new JsonObject();
        final String email = mEmailEditText.getText().toString();
        // Only the password is trimmed, and this trimmed value is both sent and stored in the
        // session; the e-mail goes as typed.
        final String password = mPasswordEditText.getText().toString().trim();
        requestBody.addProperty("username", email);
        requestBody.addProperty("password", password);
        requestBody.addProperty("pushId", "my_push_id");
        requestBody.addProperty("appOS", "android");
        requestBody.addProperty("appVersion", "1.9.6");

        Ion.with(LoginActivity.this).load("POST", Singleton.getInstance().API_PREFIX + "login")
                .noCache()
                .setJsonObjectBody(requestBody)
                .as(JsonObject.class)
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, final JsonObject jsonObject) {
                        // Dismissed before any branch, so both failure and success leave the
                        // screen usable.
                        loginDialog.dismiss();
                        if (e != null) {
                            Log.e(TAG, "onCompleted: ", e);
                            Toast.makeText(LoginActivity.this, "Error while trying to connect !!", Toast.LENGTH_SHORT).show();
                        } else {
                            // Any status other than "success" shows the server's "message" text
                            // and keeps the user here.
                            if (jsonObject.get("status").getAsString().equals("success")) {
                                // All three timestamps are set to the current time before the
                                // parser runs.
                                initCurrentTimeStamp();
                                // The session is created only in onFinish, so if the parser never
                                // finishes the user stays logged out on this screen.
                                new EndPointParser(LoginActivity.this, jsonObject, true).setDownloadCallback(new EndPointParser.DownloadCallback() {
                                    @SuppressLint("ApplySharedPref")
                                    @Override
                                    public void onFinish() {
                                        // The token is read from the data.user.token path of the
                                        // same login response.
                                        access_token = jsonObject.get("data").getAsJsonObject().get("user").getAsJsonObject().get("token").getAsString();
                                        sessionManager.createLoginSession(email, password, access_token);
                                        SharedPreferences.Editor editor = getSharedPreferences("DEMO", Context.MODE_PRIVATE).edit();
                                        editor.putBoolean("DEMO", isDemo);
                                        // commit writes synchronously, so the flag is stored
                                        // before the activity switch; the lint warning about apply
                                        // is suppressed for this.
                                        editor.commit();
                                        Intent i = new Intent(LoginActivity.this, ScreenSliderPagerActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                });
                            } else {
                                Toast.makeText(LoginActivity.this, jsonObject.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }


    /**
     * Stores the current Unix time in seconds as all three last-change timestamps in
     * SessionManager.
     */
    private void initCurrentTimeStamp() {
        SessionManager sm = new SessionManager(LoginActivity.this);
        Log.d("TIME", "LocalTime :" + new Date().getTime());
        // Milliseconds are divided by 1000 to get seconds, e.g. 1500000000123 ms becomes
        // 1500000000.
        int currentTimeStamp = Integer.parseInt(String.valueOf(new Date().getTime() / 1000));
        sm.setLastChangesTimestamp(currentTimeStamp, currentTimeStamp, currentTimeStamp);
    }

    @Override
    public void onBackPressed() {
        // While the fragment is shown, back closes it through the same path the fragment uses
        // instead of leaving the activity.
        if (fragmentShown) {
            onRequestSent();
        } else super.onBackPressed();
    }


    /**
     * to Verify that the email && password exist
     *
     * @return true if empty
     */
    private boolean isEmpty() {
        // Both fields are checked without an early return, so a blank e-mail and a blank password
        // show their errors at once.
        boolean isEmpty = false;
        if (TextUtils.isEmpty(mEmailEditText.getText())) {
            mEmailEditText.setError(getString(R.string.empty_field_error));
            isEmpty = true;
        }
        if (TextUtils.isEmpty(mPasswordEditText.getText())) {
            mPasswordEditText.setError(getString(R.string.empty_field_error));
            isEmpty = true;
        }
        return isEmpty;
    }


    /**
     * Called by RequestDetailsFragment and by onBackPressed; it restores the login button and pops
     * the fragment's back-stack entry.
     */
    @Override
    public void onRequestSent() {
        fragmentShown = false;
        fragmentContainer.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        getSupportFragmentManager().popBackStack();
    }
}
