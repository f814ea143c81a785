/*
 * A process-wide holder of the current user. The constructor reads the stored JSON once. saveUser
 * and logout update the field and the stored copy together, and the query methods read only the
 * in-memory field. Writes use apply, so the field is current at once while the disk write may
 * finish later.
 */
package com.brirevik.screen.recording.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirevik.screen.recording.App;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.google.gson.Gson;

/**
 * The logged-in user, kept as JSON in SharedPreferences so it survives a restart.
 */
public class UserSession {
    private static final String PREFS = "user_session";
    private static final String KEY_USER = "user";
    private static UserSession instance;
    private final Gson gson = new Gson();
    private User user;

    private UserSession() {
        loadUser();
    }

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void loadUser() {
        String json = prefs().getString(KEY_USER, null);
        // When no value is stored, the session counts as logged out. Calling this again rereads
        // the file and replaces the in-memory user.
        user = json == null ? null : gson.fromJson(json, User.class);
    }

    public void saveUser(User user) {
        // The field is set first, so isLoggedIn and isVip reflect the new user at once.
        this.user = user;
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public User getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public boolean isVip() {
        // Only a user whose flag is exactly 1 counts as VIP; any other value does not.
        return user != null && user.getIsVip() == 1;
    }

    public void logout() {
        user = null;
        prefs().edit().remove(KEY_USER).apply();
    }
}
