/*
 * Stand-in for the Evernote Android SDK client (com.evernote.client.android), for tests and the
 * Robolectric host. The service behind it is a local JSON account file (see StandInAccount).
 */
package com.evernote.client.android;

import com.evernote.thrift.transport.TTransportException;

/**
 * Makes clients bound to a session. Creating a client never fails here (no connection is
 * opened); failures (no network, not signed in, unknown guid) come through the callbacks.
 */
public class ClientFactory {
    private final EvernoteSession mSession;

    ClientFactory(EvernoteSession session) {
        mSession = session;
    }

    public AsyncNoteStoreClient createNoteStoreClient() throws TTransportException {
        return new AsyncNoteStoreClient(mSession);
    }

    public AsyncUserStoreClient createUserStoreClient() throws TTransportException {
        return new AsyncUserStoreClient(mSession);
    }
}
