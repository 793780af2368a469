/*
 * Sets up process-wide services when the app process starts: the PDF library, the Realm database,
 * Crashlytics crash reporting and a static handle to the application. Realm.init must run before a
 * RealmConfiguration is built. The schema migration runs before that configuration becomes the
 * default, so every later Realm.getDefaultInstance opens an already-migrated file at schema
 * version 2.
 */
package com.mellarel.grdandroid.application;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.mellarel.grdandroid.receivers.ConnectivityReceiver;
import com.mellarel.grdandroid.utils.RealmMigrations;
import com.pspdfkit.PSPDFKit;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.PSPDFKitInitializationFailedException;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.FileNotFoundException;

public class MyApplication extends MultiDexApplication {
    private static final String PSPDFKIT_LICENSE_KEY = "YOUR_PSPDFKIT_LICENSE_KEY";


    /**
     * Set only at the end of onCreate, so getInstance returns null before that.
     */
    private static MyApplication mInstance;

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failure here is only printed, and startup goes on without the PDF library.
            PSPDFKit.initialize(this,PSPDFKIT_LICENSE_KEY);
        } catch ( InvalidPSPDFKitLicenseException | PSPDFKitInitializationFailedException e) {
            e.printStackTrace();
        }
        Realm.init(this);
        Fabric.with(this, new Crashlytics());
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(2)
                .build();
        try {
            Realm.migrateRealm(config, new RealmMigrations());
        }
        catch (FileNotFoundException e) {
            // Realm.migrateRealm throws this when no Realm file exists yet, as on a first install;
            // the default configuration below then creates the file at version 2.
            e.printStackTrace();
        }

        Realm.setDefaultConfiguration(config);

        mInstance = this;
    }

    // Registers the listener notified on connectivity changes.
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        // Static field, so only one listener is held at a time and the last call wins.
        ConnectivityReceiver.connectivityReceiverListener = listener;

    }


    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed here, before onCreate, so classes from secondary dex files can be loaded
        // before any other app code runs.
        MultiDex.install(this);
    }

}
