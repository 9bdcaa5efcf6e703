/*
 * Stand-in for the Evernote Android SDK client (com.evernote.client.android), for tests and the
 * Robolectric host. The service behind it is a local JSON account file (see StandInAccount).
 */
package com.evernote.client.android;

/**
 * Result of an asynchronous client call, delivered on the main thread after the call has
 * returned. A failed call reaches onException with an exception whose getCause() is the EDAM
 * or transport exception.
 */
public interface OnClientCallback<T> {
    void onSuccess(T data);

    void onException(Exception exception);
}
