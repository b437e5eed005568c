package com.sytetor.zenrador;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The registration's answers: gender, birthday (as Date.toString()) and the registered flag, all in
 * one preferences file.
 */
public abstract class UserPrefs {

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    public static boolean isRegistered(Context context) {
        return getPreferences(context).getBoolean("registered", false);
    }

    public static String getBirthday(Context context) {
        return getPreferences(context).getString("birthday", "");
    }

    /**
     * Null until setGender stores one.
     */
    public static UserGender getGender(Context context) {
        String gender = getPreferences(context).getString("gender", null);
        return (gender == null) ? null : UserGender.valueOf(gender);
    }

    public static void setGender(Context context, UserGender gender) {
        getPreferences(context).edit().putString("gender", gender.name()).apply();
    }
}
