/*
 * Stand-in for the Evernote Android SDK client (com.evernote.client.android), for tests and the
 * Robolectric host. The service behind it is a local JSON account file (see StandInAccount).
 */
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.thrift.transport.TTransportException;

/**
 * One session per application context. The signed-in state is the user id kept in
 * SharedPreferences, written by SignInActivity and cleared by logOut, so it survives a restart.
 * Consumer key, secret and service are accepted and ignored.
 */
public class EvernoteSession {

    public enum EvernoteService {
        SANDBOX,
        PRODUCTION
    }

    /** Request code of the sign-in activity started by authenticate. */
    private static final int SIGN_IN_REQUEST_CODE = 14390;

    private static final String PREFS = "evernote_stand_in_session";
    private static final String KEY_USER_ID = "user_id";

    private static EvernoteSession sInstance;

    private final Context mContext;
    private final ClientFactory mClientFactory;

    private EvernoteSession(Context context) {
        mContext = context;
        mClientFactory = new ClientFactory(this);
    }

    /**
     * Returns the session. A new one is made when the application context differs from the one
     * the current session was made with (a new application, as in each Robolectric test).
     */
    public static synchronized EvernoteSession getInstance(Context context, String consumerKey,
            String consumerSecret, EvernoteService service) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new EvernoteSession(appContext);
        }
        return sInstance;
    }

    public boolean isLoggedIn() {
        return prefs(mContext).contains(KEY_USER_ID);
    }

    /** The signed-in state, or null when nobody is signed in. */
    public AuthenticationResult getAuthenticationResult() {
        SharedPreferences prefs = prefs(mContext);
        if (!prefs.contains(KEY_USER_ID)) {
            return null;
        }
        return new AuthenticationResult(prefs.getInt(KEY_USER_ID, 0));
    }

    public ClientFactory getClientFactory() {
        return mClientFactory;
    }

    /**
     * Starts SignInActivity; from an Activity for result with request code 14390, which the
     * activity answers with RESULT_OK or RESULT_CANCELED.
     */
    public void authenticate(Context context) {
        Intent intent = new Intent(context, SignInActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, SIGN_IN_REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void logOut(Context context) throws InvalidAuthenticationException {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_USER_ID)) {
            throw new InvalidAuthenticationException("Nobody is signed in");
        }
        prefs.edit().remove(KEY_USER_ID).commit();
    }

    /* ------------------------------------------------------------------ stand-in internals */

    static void saveSignedInUser(Context context, int userId) {
        prefs(context).edit().putInt(KEY_USER_ID, userId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** One service call against the account. */
    interface ServiceCall<T> {
        T run(StandInAccount account) throws Exception;
    }

    /**
     * Runs the call now against a freshly read account and posts its outcome to the main
     * thread. Without a connected network it fails with TTransportException, when nobody is
     * signed in with EDAMUserException(INVALID_AUTH); a failure is passed to onException
     * wrapped in an Exception whose cause is the original exception.
     */
    <T> void call(ServiceCall<T> serviceCall, final OnClientCallback<T> callback) {
        T result = null;
        Exception failure = null;
        try {
            if (!isNetworkConnected()) {
                throw new TTransportException(TTransportException.NOT_OPEN,
                        "No network connection");
            }
            if (!isLoggedIn()) {
                EDAMUserException e = new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
                e.setParameter("authenticationToken");
                throw e;
            }
            // The call runs on the caller's own thread before its outcome is posted, unlike the
            // SDK's async clients, which run it on a background thread; so a caller on the main
            // thread blocks while the account file is read.
            result = serviceCall.run(StandInAccount.load());
        } catch (Exception e) {
            failure = new Exception(e);
        }
        final T data = result;
        final Exception error = failure;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (error != null) {
                    callback.onException(error);
                } else {
                    callback.onSuccess(data);
                }
            }
        });
    }
}
