/*
 * Reads and writes string and int values in one private SharedPreferences file. It always reaches
 * the file through the application context from BaseApplication, so callers need no Context of
 * their own.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dj.djmshare.app.BaseApplication;

public class PrefsHelper {

    public static String getString2(String key){
        Context appContext = BaseApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences("sharedpreferences_jkxw", Context.MODE_PRIVATE);
        // Returns null for a missing key, which is why callers such as PhoneVerifier test for null
        // before use.
        return preferences.getString(key, null);
    }

    public static int getInt2(String key){
        Context appContext = BaseApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences("sharedpreferences_jkxw", Context.MODE_PRIVATE);
        // Returns 0 for a missing key, so a stored 0 and an absent key read the same.
        return preferences.getInt(key, 0);
    }

    public static void putInt(String key, int value){
        Context appContext = BaseApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences("sharedpreferences_jkxw", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        editor.apply();
    }

    public static void putString(String key, String value){
        Context appContext = BaseApplication.getInstance().getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences("sharedpreferences_jkxw", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
