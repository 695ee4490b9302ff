/*
 * Wraps the private "state" preferences file. Getters return 0 or false when a key is unset, and
 * each setter commits at once through the one editor made in the constructor.
 */
package com.ixmevio.com179.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

    private SharedPreferences sp;
    /**
     * Made once and reused; commit() writes synchronously, so a value is stored before its setter
     * returns.
     */
    private SharedPreferences.Editor editor;

    @SuppressLint("CommitPrefEdits")
    public SharePreferenceUtil(Context context) {
        sp = context.getSharedPreferences("state", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    public int getUid() {
        return sp.getInt("uid", 0);
    }

    public void setUid(int uid) {
        editor.putInt("uid", uid);
        editor.commit();
    }

    public int getFonenumber() {
        return sp.getInt("number", 0);
    }

    public void setFonenumber(int number) {
        editor.putInt("number", number);
        editor.commit();

    }

    public int getUser_pwd() {
        return sp.getInt("user_pwd", 0);
    }

    public void setUser_pwd(int user_pwd) {
        editor.putInt("user_pwd", user_pwd);
        editor.commit();
    }

    public boolean getHasLogin() {
        return sp.getBoolean("hasLogin", false);
    }

    public void setHasLogin(boolean hasLogin) {
        editor.putBoolean("hasLogin", hasLogin);
        editor.commit();
    }

    public boolean getSaveLogin() {
        return sp.getBoolean("saveLogin", false);
    }

    public void setSaveLogin(boolean saveLogin) {
        editor.putBoolean("saveLogin", saveLogin);
        editor.commit();
    }

}
