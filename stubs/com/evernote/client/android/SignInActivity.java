/*
 * Stand-in for the Evernote Android SDK client (com.evernote.client.android), for tests and the
 * Robolectric host. The service behind it is a local JSON account file (see StandInAccount).
 */
package com.evernote.client.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sign-in screen of the stand-in: signs in the account's user at once and finishes with
 * RESULT_OK, or with RESULT_CANCELED when the account has no user or cannot be read.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int result = RESULT_CANCELED;
        try {
            StandInAccount account = StandInAccount.load();
            if (account.hasUser()) {
                // Stores only the user id, where the SDK's sign-in stores an OAuth token.
                EvernoteSession.saveSignedInUser(getApplicationContext(), account.userId());
                result = RESULT_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(result);
        finish();
    }
}
