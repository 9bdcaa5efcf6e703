/*
 * Stand-in for the Evernote Android SDK client (com.evernote.client.android), for tests and the
 * Robolectric host. The service behind it is a local JSON account file (see StandInAccount).
 */
package com.evernote.client.android;

/** The signed-in state: the id of the account's user that SignInActivity signed in. */
public class AuthenticationResult {
    /**
     * Holds no auth token, unlike the SDK's.
     */
    private final int mUserId;

    AuthenticationResult(int userId) {
        mUserId = userId;
    }

    public int getUserId() {
        return mUserId;
    }
}
