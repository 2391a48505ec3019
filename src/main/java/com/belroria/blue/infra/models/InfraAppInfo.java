/*
 * Builds the JSON that tells the engine the platform, app build, API level and device model. It
 * also records the migration flag once the engine's migration of the app info is over.
 */
package com.belroria.blue.infra.models;

import android.os.Build;

import com.belroria.blue.Blue;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MigrationFlags;

/**
 * What the engine is told about the app: its build, the platform and the device.
 */
public class InfraAppInfo {

    /**
     * The info came over from an earlier install, so the engine's migration of it is over.
     */
    public void completeMigration() {
        MigrationFlags.setMigrationComplete(true);
    }

    @Override
    public String toString() {
        JSONObject info = new JSONObject();
        try {
            info.put("platform", "android");
            info.put("build", Blue.getBuild());
            // SDK_INT is the platform API level as a number, not the release name.
            info.put("osVersion", Build.VERSION.SDK_INT);
            info.put("device", Build.MODEL);
        } catch (JSONException ignored) {
        }
        return info.toString();
    }
}
