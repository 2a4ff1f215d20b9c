/*
 * Stores and reads two values in the private SharedPreferences file named connectall: a login id
 * string under login_id and a first-launch flag under is_first_launch. Every method opens that
 * same file by name, so a value written by a setter is what the matching getter later reads.
 */
package android.yjy.connectall.config;

import android.content.Context;
import android.content.SharedPreferences;

public class SpConfig {

    public static void setLoginId(Context context, String uid){
        SharedPreferences sharedPreferences = context.getSharedPreferences("connectall",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("login_id",uid);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static String getLoginId(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("connectall",Context.MODE_PRIVATE);
        // Returns an empty string when no login id has been stored yet.
        return sharedPreferences.getString("login_id","");
    }

    public static boolean isFirstLaunch(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("connectall",Context.MODE_PRIVATE);
        // Reads true until setIsFirstLaunch has stored a value.
        return sharedPreferences.getBoolean("is_first_launch",true);
    }

    public static void setIsFirstLaunch(Context context, boolean isFirst){
        SharedPreferences sharedPreferences = context.getSharedPreferences("connectall",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_first_launch",isFirst);
        editor.apply();
    }

}
