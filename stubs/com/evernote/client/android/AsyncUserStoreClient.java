/*
 * Stand-in for the Evernote Android SDK client (com.evernote.client.android), for tests and the
 * Robolectric host. The service behind it is a local JSON account file (see StandInAccount).
 */
package com.evernote.client.android;

import com.evernote.edam.type.User;

public class AsyncUserStoreClient {
    private final EvernoteSession mSession;

    AsyncUserStoreClient(EvernoteSession session) {
        mSession = session;
    }

    /** The account's user. */
    public void getUser(OnClientCallback<User> callback) {
        mSession.call(account -> account.getUser(), callback);
    }
}
