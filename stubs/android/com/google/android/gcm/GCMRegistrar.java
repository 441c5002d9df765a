/*
 * Stand-in for the old GCM client's GCMRegistrar, which no registry serves. There is no push service
 * here: register() makes a registration id on the device itself and keeps it in the app's
 * preferences, where getRegistrationId() reads it ("" until registered).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getRegistrationId(Context context) {
        return preferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        // Ignores the sender ids and never calls onRegistered, where the real register() later
        // delivers the id.
        preferences(context).edit().putString(PROPERTY_REG_ID, "local-" + UUID.randomUUID()).commit();
    }
}
