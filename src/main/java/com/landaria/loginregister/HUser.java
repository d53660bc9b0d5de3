package com.landaria.loginregister;

import android.content.Context;

import com.landaria.utils.UString;
import com.landaria.ws.utils.UPersistent;

/**
 * The user logged in through the site: by the id given on the login form, or by the identifier that
 * the site's plugin sends in the ml_username header. Both are persisted.
 */
public class HUser {
    private static final String PERSIST_USER_ID = "user_id";
    private static final String PERSIST_ML_PLUGIN_IDENTIFIER = "ml_plugin_identifier";
    /** Logged in through a login form: the screens then drop the plugin's identifier at start. */
    public static final String PERSIST_IS_LOGIN = "isLogin";

    private static HUser mInstance;

    /** The id given on a login form, while that form is submitted. */
    public String tmpUserId;

    private String mUserId;
    private String mMlPluginIdentifier;

    public static synchronized HUser instance() {
        if (mInstance == null) {
            mInstance = new HUser();
        }
        return mInstance;
    }

    public void syncWithPersist(Context context) {
        mUserId = UPersistent.getString(context, PERSIST_USER_ID, null);
        mMlPluginIdentifier = UPersistent.getString(context, PERSIST_ML_PLUGIN_IDENTIFIER, null);
    }

    public boolean isLoggedIn() {
        return getMlPluginUserId() != null;
    }

    public void setUserId(Context context, String userId) {
        mUserId = userId;
        persist(context);
    }

    public void setMlPluginIdentifier(Context context, String identifier) {
        mMlPluginIdentifier = identifier;
        persist(context);
    }

    /**
     * The logged-in user's identifier (the plugin's first); null when logged out.
     */
    public String getMlPluginUserId() {
        return identifier(mUserId, mMlPluginIdentifier);
    }

    /**
     * The same identifier, read from the persisted values: the push service may run before any
     * screen.
     */
    public String getOneSignalUserIdentifierFromPref(Context context) {
        return identifier(UPersistent.getString(context, PERSIST_USER_ID, null),
                UPersistent.getString(context, PERSIST_ML_PLUGIN_IDENTIFIER, null));
    }

    private static String identifier(String userId, String mlPluginIdentifier) {
        if (UString.stringExists(mlPluginIdentifier)) {
            return mlPluginIdentifier;
        }
        return UString.stringExists(userId) ? userId : null;
    }

    private void persist(Context context) {
        UPersistent.setString(context, mUserId, PERSIST_USER_ID);
        UPersistent.setString(context, mMlPluginIdentifier, PERSIST_ML_PLUGIN_IDENTIFIER);
        UPersistent.setBoolean(context, UString.stringExists(mUserId), PERSIST_IS_LOGIN);
    }
}
