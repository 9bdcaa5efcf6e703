/*
 * Stand-in for the Evernote Android SDK client (com.evernote.client.android), for tests and the
 * Robolectric host. The service behind it is a local JSON account file (see StandInAccount).
 */
package com.evernote.client.android;

import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.Tag;

import java.util.List;

public class AsyncNoteStoreClient {
    private final EvernoteSession mSession;

    AsyncNoteStoreClient(EvernoteSession session) {
        mSession = session;
    }

    public void listNotebooks(OnClientCallback<List<Notebook>> callback) {
        mSession.call(account -> account.listNotebooks(), callback);
    }

    public void listTags(OnClientCallback<List<Tag>> callback) {
        mSession.call(account -> account.listTags(), callback);
    }

    public void getNote(final String guid, final boolean withContent,
            final boolean withResourcesData, final boolean withResourcesRecognition,
            final boolean withResourcesAlternateData, OnClientCallback<Note> callback) {
        // The recognition and alternate-data flags are ignored, so resources never carry
        // recognition or alternate data, unlike the service, which returns them when asked.
        mSession.call(account -> account.getNote(guid, withContent, withResourcesData), callback);
    }

    public void getResource(final String guid, final boolean withData,
            final boolean withRecognition, final boolean withAttributes,
            final boolean withAlternateData, OnClientCallback<Resource> callback) {
        // withRecognition and withAlternateData are ignored here too.
        mSession.call(account -> account.getResource(guid, withData, withAttributes), callback);
    }

    public void findNotesMetadata(final NoteFilter filter, final int offset, final int maxNotes,
            final NotesMetadataResultSpec resultSpec,
            OnClientCallback<NotesMetadataList> callback) {
        mSession.call(account -> account.findNotesMetadata(filter, offset, maxNotes, resultSpec), callback);
    }
}
