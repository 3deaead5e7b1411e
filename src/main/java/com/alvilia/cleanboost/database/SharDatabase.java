/*
 * Static access to one SharedPreferences file, named by GlobalVariables.strShareDataName, holding
 * ad-removed, first-run and rate-button flags and a total-memory string. openDataBase must run
 * before any getter or setter, as both static fields start null. Getters return false or "" for a
 * missing key, and each setter writes one key and commits.
 */
package com.alvilia.cleanboost.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvilia.cleanboost.utility.GlobalVariables;

public class SharDatabase {
    private static SharedPreferences ShPre;
    private static SharedPreferences.Editor PreEditor;

    public static boolean isAdRemoved() {
        return ShPre.getBoolean("IS_AD_REMOVED", false);
    }

    public static void setAdRemoved(boolean flag) {
        PreEditor.putBoolean("IS_AD_REMOVED", flag);
        // commit writes to disk on the calling thread before returning.
        PreEditor.commit();
    }

    public static boolean getFirstRun() {
        return ShPre.getBoolean("FIRST_RUN", false);
    }

    public static void setFirstRun(boolean flag) {
        PreEditor.putBoolean("FIRST_RUN", flag);
        PreEditor.commit();
    }

    public static String GetTotalMemory() {
        return ShPre.getString("TOTAL_MEMORY", "");
    }

    public static void SetTotalMemory(String st) {
        PreEditor.putString("TOTAL_MEMORY", st);
        PreEditor.commit();
    }

    public static boolean getRateButtonClick() {
        return ShPre.getBoolean("RATE_BUTTON_CLICK", false);
    }

    public static void setRateButtonClick(boolean flag) {
        PreEditor.putBoolean("RATE_BUTTON_CLICK", flag);
        PreEditor.commit();
    }

    /**
     * Replaces both fields, so preferences and an editor from another source can be used instead.
     */
    public static void setPreferences(SharedPreferences shPre, SharedPreferences.Editor preEditor) {
        ShPre = shPre;
        PreEditor = preEditor;
    }

    public static void openDataBase(Context appContext) {
        ShPre = appContext.getSharedPreferences(GlobalVariables.strShareDataName, Context.MODE_PRIVATE);
        PreEditor = ShPre.edit();
        // Passes its own fields back in, leaving them unchanged.
        setPreferences(ShPre, PreEditor);
    }

    /**
     * Writes every key with the value its getter returns when absent, overwriting anything stored.
     */
    public static void createDataBase() {
        PreEditor.putBoolean("IS_AD_REMOVED", false);
        PreEditor.putBoolean("FIRST_RUN", false);
        PreEditor.putString("TOTAL_MEMORY", "");
        PreEditor.putBoolean("RATE_BUTTON_CLICK", false);
        PreEditor.commit();
    }

}
