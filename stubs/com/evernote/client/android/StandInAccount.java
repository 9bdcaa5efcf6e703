/*
 * Stand-in for the Evernote Android SDK client (com.evernote.client.android), for tests and the
 * Robolectric host. The service behind it is a local JSON account file, described below.
 */
package com.evernote.client.android;

import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.edam.type.Tag;
import com.evernote.edam.type.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The account served by the stand-in, read from the JSON file named by the system property
 * evernote.account (default stubs/evernote-account.json, relative to the working directory).
 * It is read again for every call, so a test may write its own file and set the property.
 *
 * <pre>
 * {
 *   "user": {"id": 1234, "username": "..", "name": "..", "shardId": "s1"},
 *   "notebooks": [{"guid": "..", "name": ".."}],
 *   "tags": [{"guid": "..", "name": ".."}],
 *   "notes": [{"guid": "..", "title": "..", "notebookGuid": "..", "tagGuids": [".."],
 *              "created": epochMillis, "updated": epochMillis, "sourceURL": ".." (optional),
 *              "content": "ENML",
 *              "resources": [{"file": "path relative to the JSON file's folder",
 *                             "mime": "image/png", "guid": ".." (optional)}]}]
 * }
 * </pre>
 *
 * A resource's body is the file's bytes, its bodyHash their MD5 (the hash an en-media element
 * names) and its size their length. Without a "guid" a resource gets noteGuid + "-r" + index.
 */
final class StandInAccount {

    static final String ACCOUNT_PROPERTY = "evernote.account";
    static final String DEFAULT_ACCOUNT = "stubs/evernote-account.json";

    private static final class NoteRec {
        String guid;
        String title;
        String notebookGuid;
        List<String> tagGuids = new ArrayList<String>();
        long created;
        long updated;
        String sourceURL;
        String content;
        List<ResourceRec> resources = new ArrayList<ResourceRec>();
        int index;
    }

    private static final class ResourceRec {
        String guid;
        String noteGuid;
        String mime;
        String fileName;
        byte[] body;
    }

    private final JSONObject mUser;
    private final Map<String, String> mNotebooks = new java.util.LinkedHashMap<String, String>();
    private final Map<String, String> mTags = new java.util.LinkedHashMap<String, String>();
    private final List<NoteRec> mNotes = new ArrayList<NoteRec>();

    private StandInAccount(File file) throws IOException, JSONException {
        File folder = file.getAbsoluteFile().getParentFile();
        JSONObject root = new JSONObject(
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        mUser = root.optJSONObject("user");
        JSONArray notebooks = array(root, "notebooks");
        for (int i = 0; i < notebooks.length(); i++) {
            JSONObject o = notebooks.getJSONObject(i);
            mNotebooks.put(o.getString("guid"), o.optString("name", ""));
        }
        JSONArray tags = array(root, "tags");
        for (int i = 0; i < tags.length(); i++) {
            JSONObject o = tags.getJSONObject(i);
            mTags.put(o.getString("guid"), o.optString("name", ""));
        }
        JSONArray notes = array(root, "notes");
        for (int i = 0; i < notes.length(); i++) {
            JSONObject o = notes.getJSONObject(i);
            NoteRec n = new NoteRec();
            n.index = i;
            n.guid = o.getString("guid");
            n.title = o.optString("title", "");
            n.notebookGuid = o.isNull("notebookGuid") ? null : o.optString("notebookGuid", null);
            JSONArray tagGuids = array(o, "tagGuids");
            for (int t = 0; t < tagGuids.length(); t++) {
                n.tagGuids.add(tagGuids.getString(t));
            }
            n.created = o.optLong("created", 0);
            n.updated = o.optLong("updated", n.created);
            n.sourceURL = o.isNull("sourceURL") ? null : o.optString("sourceURL", null);
            n.content = o.optString("content", "");
            JSONArray resources = array(o, "resources");
            for (int r = 0; r < resources.length(); r++) {
                JSONObject ro = resources.getJSONObject(r);
                ResourceRec res = new ResourceRec();
                File f = new File(ro.getString("file"));
                if (!f.isAbsolute()) {
                    f = new File(folder, ro.getString("file"));
                }
                res.body = Files.readAllBytes(f.toPath());
                res.fileName = f.getName();
                res.mime = ro.optString("mime", "application/octet-stream");
                res.noteGuid = n.guid;
                res.guid = ro.optString("guid", n.guid + "-r" + r);
                n.resources.add(res);
            }
            mNotes.add(n);
        }
    }

    static StandInAccount load() throws IOException, JSONException {
        return new StandInAccount(new File(System.getProperty(ACCOUNT_PROPERTY, DEFAULT_ACCOUNT)));
    }

    private static JSONArray array(JSONObject o, String name) {
        JSONArray a = o.optJSONArray(name);
        return a != null ? a : new JSONArray();
    }

    /* ------------------------------------------------------------------------------ user */

    boolean hasUser() {
        return mUser != null;
    }

    int userId() {
        return mUser.optInt("id");
    }

    User getUser() throws EDAMUserException {
        if (mUser == null) {
            throw new EDAMUserException(EDAMErrorCode.INVALID_AUTH);
        }
        // Only id, username, name and shardId are set; the service fills in more of User, such as
        // privilege.
        User user = new User();
        user.setId(mUser.optInt("id"));
        user.setUsername(mUser.optString("username", null));
        user.setName(mUser.optString("name", null));
        user.setShardId(mUser.optString("shardId", null));
        return user;
    }

    /* ------------------------------------------------------------------ notebooks, tags */

    List<Notebook> listNotebooks() {
        List<Notebook> list = new ArrayList<Notebook>();
        for (Map.Entry<String, String> e : mNotebooks.entrySet()) {
            Notebook nb = new Notebook();
            nb.setGuid(e.getKey());
            nb.setName(e.getValue());
            list.add(nb);
        }
        return list;
    }

    List<Tag> listTags() {
        List<Tag> list = new ArrayList<Tag>();
        for (Map.Entry<String, String> e : mTags.entrySet()) {
            Tag tag = new Tag();
            tag.setGuid(e.getKey());
            tag.setName(e.getValue());
            list.add(tag);
        }
        return list;
    }

    /* ---------------------------------------------------------------- notes, resources */

    Note getNote(String guid, boolean withContent, boolean withResourcesData)
            throws EDAMNotFoundException {
        NoteRec n = findNote(guid);
        // No updateSequenceNum is set on the note or its resources, while the service always gives
        // one.
        Note note = new Note();
        note.setGuid(n.guid);
        note.setTitle(n.title);
        if (withContent) {
            note.setContent(n.content);
        }
        byte[] contentBytes = n.content.getBytes(StandardCharsets.UTF_8);
        note.setContentLength(contentBytes.length);
        note.setContentHash(md5(contentBytes));
        note.setCreated(n.created);
        note.setUpdated(n.updated);
        note.setActive(true);
        note.setNotebookGuid(n.notebookGuid);
        if (!n.tagGuids.isEmpty()) {
            note.setTagGuids(new ArrayList<String>(n.tagGuids));
        }
        note.setAttributes(noteAttributes(n));
        if (!n.resources.isEmpty()) {
            List<Resource> resources = new ArrayList<Resource>();
            for (ResourceRec r : n.resources) {
                resources.add(resource(r, withResourcesData, true));
            }
            note.setResources(resources);
        }
        return note;
    }

    Resource getResource(String guid, boolean withData, boolean withAttributes)
            throws EDAMNotFoundException {
        for (NoteRec n : mNotes) {
            for (ResourceRec r : n.resources) {
                if (r.guid.equals(guid)) {
                    return resource(r, withData, withAttributes);
                }
            }
        }
        throw notFound("Resource.guid", guid);
    }

    private NoteRec findNote(String guid) throws EDAMNotFoundException {
        for (NoteRec n : mNotes) {
            if (n.guid.equals(guid)) {
                return n;
            }
        }
        throw notFound("Note.guid", guid);
    }

    private static NoteAttributes noteAttributes(NoteRec n) {
        NoteAttributes attributes = new NoteAttributes();
        if (n.sourceURL != null) {
            attributes.setSourceURL(n.sourceURL);
        }
        return attributes;
    }

    private static Resource resource(ResourceRec r, boolean withData, boolean withAttributes) {
        Resource resource = new Resource();
        resource.setGuid(r.guid);
        resource.setNoteGuid(r.noteGuid);
        resource.setMime(r.mime);
        resource.setActive(true);
        Data data = new Data();
        data.setBodyHash(md5(r.body));
        data.setSize(r.body.length);
        if (withData) {
            data.setBody(r.body);
        }
        resource.setData(data);
        if (withAttributes) {
            ResourceAttributes attributes = new ResourceAttributes();
            attributes.setFileName(r.fileName);
            resource.setAttributes(attributes);
        }
        return resource;
    }

    /* -------------------------------------------------------------------------- search */

    /**
     * Notes in the filter's notebook (when set), carrying all of its tag guids (when set), and
     * matching its words; sorted by its order (CREATED, UPDATED or TITLE; otherwise file order),
     * descending unless ascending is set; then the page of at most maxNotes from offset.
     */
    NotesMetadataList findNotesMetadata(NoteFilter filter, int offset, int maxNotes,
            NotesMetadataResultSpec spec) throws EDAMNotFoundException, EDAMUserException {
        if (offset < 0) {
            throw badData("offset");
        }
        if (maxNotes <= 0) {
            throw badData("maxNotes");
        }
        if (filter == null) {
            filter = new NoteFilter();
        }
        if (spec == null) {
            spec = new NotesMetadataResultSpec();
        }
        String notebookGuid = filter.getNotebookGuid();
        if (notebookGuid != null && !mNotebooks.containsKey(notebookGuid)) {
            throw notFound("Notebook.guid", notebookGuid);
        }
        List<String> tagGuids = filter.getTagGuids();
        if (tagGuids != null) {
            for (String tagGuid : tagGuids) {
                if (!mTags.containsKey(tagGuid)) {
                    throw notFound("Tag.guid", tagGuid);
                }
            }
        }

        List<NoteRec> matches = new ArrayList<NoteRec>();
        // The filter's inactive, timeZone and emphasized fields are ignored and every note counts
        // as active, so no search here returns notes from the trash as the service can.
        for (NoteRec n : mNotes) {
            if (notebookGuid != null && !notebookGuid.equals(n.notebookGuid)) {
                continue;
            }
            if (tagGuids != null && !n.tagGuids.containsAll(tagGuids)) {
                continue;
            }
            if (!matchesWords(filter.getWords(), n)) {
                continue;
            }
            matches.add(n);
        }

        // RELEVANCE and UPDATE_SEQUENCE_NUMBER get no comparator and leave the notes in file
        // order, where the service sorts by them.
        Comparator<NoteRec> order = filter.isSetOrder() ? comparator(filter.getOrder()) : null;
        if (order != null) {
            Collections.sort(matches, filter.isAscending() ? order : Collections.reverseOrder(order));
        }

        List<NoteMetadata> page = new ArrayList<NoteMetadata>();
        for (int i = offset; i < matches.size() && page.size() < maxNotes; i++) {
            page.add(metadata(matches.get(i), spec));
        }
        NotesMetadataList result = new NotesMetadataList();
        result.setStartIndex(offset);
        result.setTotalNotes(matches.size());
        result.setNotes(page);
        return result;
    }

    private static Comparator<NoteRec> comparator(int order) {
        if (order == NoteSortOrder.CREATED.getValue()) {
            return new Comparator<NoteRec>() {
                @Override
                public int compare(NoteRec a, NoteRec b) {
                    return a.created < b.created ? -1 : (a.created == b.created ? 0 : 1);
                }
            };
        }
        if (order == NoteSortOrder.UPDATED.getValue()) {
            return new Comparator<NoteRec>() {
                @Override
                public int compare(NoteRec a, NoteRec b) {
                    return a.updated < b.updated ? -1 : (a.updated == b.updated ? 0 : 1);
                }
            };
        }
        if (order == NoteSortOrder.TITLE.getValue()) {
            return new Comparator<NoteRec>() {
                @Override
                public int compare(NoteRec a, NoteRec b) {
                    return String.CASE_INSENSITIVE_ORDER.compare(a.title, b.title);
                }
            };
        }
        return null;
    }

    /**
     * The spec's includeDeleted, includeUpdateSequenceNum, includeLargestResourceMime and
     * includeLargestResourceSize are ignored, so those values are never set.
     */
    private static NoteMetadata metadata(NoteRec n, NotesMetadataResultSpec spec) {
        NoteMetadata m = new NoteMetadata();
        m.setGuid(n.guid);
        if (spec.isIncludeTitle()) {
            m.setTitle(n.title);
        }
        if (spec.isIncludeContentLength()) {
            m.setContentLength(n.content.getBytes(StandardCharsets.UTF_8).length);
        }
        if (spec.isIncludeCreated()) {
            m.setCreated(n.created);
        }
        if (spec.isIncludeUpdated()) {
            m.setUpdated(n.updated);
        }
        if (spec.isIncludeNotebookGuid()) {
            m.setNotebookGuid(n.notebookGuid);
        }
        if (spec.isIncludeTagGuids() && !n.tagGuids.isEmpty()) {
            m.setTagGuids(new ArrayList<String>(n.tagGuids));
        }
        if (spec.isIncludeAttributes()) {
            m.setAttributes(noteAttributes(n));
        }
        return m;
    }

    /**
     * The words as the app writes them: "intitle:X" (the title contains X, case ignored; X is
     * the whole rest, spaces included) and "any: tag:"a" tag:"b c" " (a note with any of those
     * tag names). Otherwise the words are split on spaces outside quotes and all must match:
     * "tag:X" (a tag named X), "intitle:X", or a plain word found in the title or the text of
     * the content. A leading "any:" makes one matching term enough; "any:" with no terms matches
     * every note.
     */
    private boolean matchesWords(String words, NoteRec n) {
        if (words == null) {
            return true;
        }
        String w = words.trim();
        boolean any = false;
        if (w.regionMatches(true, 0, "any:", 0, 4)) {
            any = true;
            w = w.substring(4).trim();
        }
        if (w.isEmpty()) {
            return true;
        }
        // The whole rest of the words becomes one title substring, while the service's grammar
        // binds intitle: to just the next word or quoted phrase.
        if (!any && w.regionMatches(true, 0, "intitle:", 0, 8)) {
            return containsIgnoreCase(n.title, unquote(w.substring(8).trim()));
        }
        // Only tag:, intitle:, any: and plain words are understood; the service's grammar also has
        // negation with a leading '-', wildcards such as tag:X* and fields such as notebook: or
        // created:, all of which are matched here as plain words or exact names.
        for (String term : w.split("\\s+(?=([^\"]*\"[^\"]*\")*[^\"]*$)")) {
            boolean match = matchesTerm(term, n);
            if (any && match) {
                return true;
            }
            if (!any && !match) {
                return false;
            }
        }
        return !any;
    }

    private boolean matchesTerm(String term, NoteRec n) {
        if (term.regionMatches(true, 0, "tag:", 0, 4)) {
            String name = unquote(term.substring(4));
            for (String tagGuid : n.tagGuids) {
                String tagName = mTags.get(tagGuid);
                if (tagName != null && tagName.equalsIgnoreCase(name)) {
                    return true;
                }
            }
            return false;
        }
        if (term.regionMatches(true, 0, "intitle:", 0, 8)) {
            return containsIgnoreCase(n.title, unquote(term.substring(8)));
        }
        String word = unquote(term);
        return containsIgnoreCase(n.title, word)
                || containsIgnoreCase(n.content.replaceAll("<[^>]*>", " "), word);
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private static boolean containsIgnoreCase(String text, String part) {
        return text != null
                && text.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /* -------------------------------------------------------------------------- errors */

    private static EDAMNotFoundException notFound(String identifier, String key) {
        EDAMNotFoundException e = new EDAMNotFoundException();
        e.setIdentifier(identifier);
        e.setKey(key);
        return e;
    }

    private static EDAMUserException badData(String parameter) {
        EDAMUserException e = new EDAMUserException(EDAMErrorCode.BAD_DATA_FORMAT);
        e.setParameter(parameter);
        return e;
    }

    private static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
