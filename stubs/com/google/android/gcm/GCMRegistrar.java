/*
 * Stand-in for Google's GCM client library, which no registry here serves, answering in place of
 * the GCM service that the device would reach: the members PVStop calls. register() sends the
 * app's GCM service the registration intent that GCM would send, with the device's id (a new one
 * the first time); the service keeps it, and getRegistrationId returns it from then on.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * This checks only the API level, while the library also throws when the Google Services
     * Framework is missing.
     */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /** The app must declare its C2D_MESSAGE permission and the service that GCM intents reach. */
    public static void checkManifest(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            packageManager.getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
        Intent service = serviceIntent(context);
        if (packageManager.resolveService(service, 0) == null) {
            throw new IllegalStateException("No service " + service.getComponent().getClassName());
        }
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * The sender ids are ignored here, while the library sends them to the GCM service.
     */
    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.equals("")) {
            regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        }
        context.startService(serviceIntent(context).setAction(ACTION_REGISTRATION)
                .putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    static void setRegistrationId(Context context, String regId) {
        preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** GCM intents go to the app's GCMIntentService, as the library's default receiver sends them. */
    private static Intent serviceIntent(Context context) {
        return new Intent().setClassName(context, context.getPackageName() + ".GCMIntentService");
    }
}
