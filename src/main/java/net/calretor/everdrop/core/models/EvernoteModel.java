/*
 * Wraps one Evernote session to log in, identify the local user, and fetch notebooks, tags, note
 * lists and single notes asynchronously, handing results to framework callbacks as
 * EntityCollections. Notebook and tag lookups first check connectivity. Offline they read the
 * local tables; online they reuse the App cache when it has data and a callback is given, and
 * otherwise they query the note store. Fresh lists pass through finishFindNotebooks or
 * finishFindTags, which refresh the App cache and rebuild the guid-to-name maps that
 * getNotebookName and getTagName read. Note searches send a NoteFilter plus a metadata result
 * spec, and findNotes also stores each returned page in the App cache.
 */
package net.calretor.everdrop.core.models;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evernote.client.android.AsyncNoteStoreClient;
import com.evernote.client.android.AsyncUserStoreClient;
import com.evernote.client.android.AuthenticationResult;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.InvalidAuthenticationException;
import com.evernote.client.android.OnClientCallback;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.notestore.NoteMetadata;
import com.evernote.edam.notestore.NotesMetadataList;
import com.evernote.edam.notestore.NotesMetadataResultSpec;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.Tag;
import com.evernote.edam.type.User;
import com.evernote.thrift.transport.TTransportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.entities.NotebooksEntity;
import net.calretor.everdrop.core.entities.NotesEntity;
import net.calretor.everdrop.core.entities.TagsEntity;
import net.calretor.everdrop.core.entities.UsersEntity;
import net.calretor.everdrop.core.models.comparetor.TagComparator;
import net.calretor.everdrop.core.util.Const;
import net.calretor.everdrop.core.util.PreferenceHelper;
import net.calretor.everdrop.core.util.network.NetworkUtil;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;

public class EvernoteModel extends ModelBase {


    public final static String TAG_EN_ATTR = "en-note";
    /**
     * Contains .* so that, when used as a regular expression, it matches the opening en-note tag
     * with any attributes; the closing tag below is a plain literal.
     */
    public final static String TAG_EN_BEGIN = "<" + TAG_EN_ATTR + ".*>";
    public final static String TAG_EN_END = "</" + TAG_EN_ATTR + ">";

    public final static String TAG_EN_MEDIA_BEGIN = "<en-media>";
    public final static String TAG_EN_MEDIA_END = "</en-media>";

    public final static String TAG_HTML_MEDIA_BEGIN = "<img>";
    public final static String TAG_HTML_MEDIA_END = "</img>";

    public final static String TAG_HTML_SECTION_BEGIN = "<div>";
    public final static String TAG_HTML_SECTION_END = "</div>";

    /**
     * Page header for showing a note as HTML. It declares UTF-8 and a device-width viewport that
     * still allows zooming, and it opens a body with no padding; TAG_HTML_END closes both the body
     * and the html element.
     */
    public final static String TAG_HTML_BEGIN = "<html>" +
            "<head>" +
            "<meta charset=\"utf-8\"   /> " +
            "<meta name='viewport' content='initial-scale=1.0, width=device-width, user-scalable=yes'/> " +
            "</head>" +
            "<body style='padding:0px;'>";

    public final static String TAG_HTML_END = "</body></html>";


    public final static String TAG_HTML_REPLACE_NOTE_TITLE = "%notetitle%";

    /**
     * Guid of the synthetic All entry that findNotebooks puts first. findNotes treats it like an
     * empty guid and applies no notebook filter.
     */
    public final static String ALL_NOTEBOOK_GUID = "1";

    /***********************************************************************************************
     * constants
     **********************************************************************************************/

    /**
     * Consumer Key
     */
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

    /**
     * Consumer Secret
     */
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

    /**
     * Evernote service
     */
    EvernoteSession.EvernoteService production = EvernoteSession.EvernoteService.PRODUCTION;

    /**
     * Cached local user. getLoginUser fills it lazily, and logout clears it.
     */
    UsersEntity mLoginUserEntity;

    int mCurrentIndex = 0;

    /**
     * Page size for findNotes: each call asks for at most this many notes starting at its offset,
     * so offset 500 fetches notes 500 to 999.
     */
    public final static int FIND_NOTE_PAGER_LIMIT = 500;

    /**
     * Maps from guid to title that each non-cache finish call rebuilds. They stay null until the
     * first such call, and until then getNotebookName and getTagName return an empty string.
     */
    HashMap<String, String> mNotebookNames = null;
    HashMap<String, String> mTagNames = null;

    protected EvernoteSession mEvernoteSession;

    /***********************************************************************************************
     * init
     **********************************************************************************************/
    public EvernoteModel (Context applicationContext) {
        super(applicationContext);
        init();
    }

    public void init () {
        // Built once in the constructor; every login check, logout and store client in this class
        // goes through this session.
        mEvernoteSession = EvernoteSession.getInstance(mContext, CONSUMER_KEY, CONSUMER_SECRET, production);
    }

    public void login(Activity activity) {
        // When already logged in, no authentication is started; the first-login flag is only set
        // to false.
        if (!mEvernoteSession.isLoggedIn()) {
            mEvernoteSession.authenticate(activity);
        } else {
            PreferenceHelper.saveBoolean(activity, PreferenceHelper.KEY_IS_FIRST_LOGIN, false);
        }
    }

    public void logout(){
        // If logOut throws InvalidAuthenticationException, the exception is only printed, the
        // cached user is kept and no toast is shown.
        try {
            mEvernoteSession.logOut(mContext);
            mLoginUserEntity = null;
            DialogUtil.showToast(mContext, R.string.logouted);
        } catch (InvalidAuthenticationException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks up the local user row for the session's Evernote user id once and caches it. If no row
     * exists and the id is positive, a new row with only guid set is created and saved through
     * updateUser. When logged out the id is -1, so no row is created.
     */
    public UsersEntity getLoginUser(){
        if(mLoginUserEntity == null) {
            int everid = getLoginUserId();
            mLoginUserEntity = App.getInstance().getUserModel().findLoginUser(everid);
            if(mLoginUserEntity == null && everid > 0) {
                mLoginUserEntity = new UsersEntity();
                mLoginUserEntity.setGuid(everid);
                App.getInstance().getUserModel().updateUser(mLoginUserEntity);
            }
        }
        return mLoginUserEntity;
    }
    public void setLoginUser (UsersEntity entity) {
        mLoginUserEntity = entity;
    }

    /**
     * Returns true whenever getLoginUser yields a user, and keeps that user in mLoginUserEntity
     * for later calls.
     */
    public boolean isLogin () {
        if(mLoginUserEntity == null) {
            mLoginUserEntity = getLoginUser();
            if(mLoginUserEntity == null) {
                return false;
            }
        }
        return true;
    }


    /**
     * Shared final step of findNotebooks. For fresh data (isCacheData false) it replaces the App
     * notebook cache and rebuilds mNotebookNames from the guid and title columns. createDb also
     * rewrites the notebooks table. The callback, if any, then receives the collection with a null
     * bundle.
     */
    public void finishFindNotebooks (boolean isCacheData, boolean createDb, Callback.OnCallbackEntityList onClientCallback, EntityCollection notebookCollection) throws Exception {
        if(!isCacheData) {
            App.getInstance().CacheItem.setCacheNotebooks(notebookCollection);
            // reset names
            mNotebookNames = new HashMap<String, String>();
            buildCacheNames(mNotebookNames, notebookCollection, "guid", "title");
        }

        // create table
        if(createDb) {
            clearInsert(new NotebooksEntity(), notebookCollection);
        }

        if (onClientCallback != null) {
            onClientCallback.complete(notebookCollection, null);
        }
    }

    /**
     * Reads the user id from the session's authentication result, or returns -1 when not logged
     * in.
     */
    public int getLoginUserId(){
        int userId = -1;
        if (mEvernoteSession.isLoggedIn()) {
            AuthenticationResult authenticationResult = mEvernoteSession.getAuthenticationResult();
            userId = authenticationResult.getUserId();
        }
        return userId;
    }

    /**
     * Converts the fetched Evernote User through the user model. A failure while creating the
     * client goes to the same errord callback, wrapped in a new Exception.
     */
    public void findUser(final Callback.OnCallbackEntity callback) {
        try {
            AsyncUserStoreClient userClient = mEvernoteSession.getClientFactory().createUserStoreClient();
            userClient.getUser(new OnClientCallback<User>() {
                @Override
                public void onSuccess(User data) {
                    UsersEntity entity = App.getInstance().getUserModel().convertToEntity(data);
                    callback.complete(entity);
                }
                @Override
                public void onException(Exception exception) {
                    callback.errord(exception);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            callback.errord(new Exception(ex));
        }
    }

    /**
     * Picks its source in this order: offline, the local notebooks table; online with cached data
     * and a non-null callback, the cache, without rebuilding names; otherwise the note store. With
     * a null callback the cache check is skipped, so the remote query still runs.
     */
    public void findNotebooks(final Callback.OnCallbackEntityList onClientCallback) throws Exception{

        if (!NetworkUtil.isConnectNetwork(mContext)) {
            // offline
            EntityCollection result = selectAll(new NotebooksEntity());
            // Passed as fresh data, so the table rows also refill the App cache and the name map.
            finishFindNotebooks(false, false, onClientCallback, result);
            return;
        } else {
            if(App.getInstance().CacheItem.hasCache(App.getInstance().CacheItem.getNoteBooks()) && onClientCallback != null) {
                finishFindNotebooks(true, false, onClientCallback, App.getInstance().CacheItem.getNoteBooks());
                return;
            }
        }
        try {
            AsyncNoteStoreClient noteClient = mEvernoteSession.getClientFactory().createNoteStoreClient();
            noteClient.listNotebooks(new OnClientCallback<List<Notebook>>() {
                @Override
                public void onSuccess(List<Notebook> data) {
                    // build vars
                    NotebooksEntity notebookEntity;
                    // The All entry is added first, so a remote list of three notebooks yields
                    // four entities. Its title comes from string resources.
                    EntityCollection notebookCollection = new EntityCollection();
                    // "ALL" dummy notebook
                    notebookEntity = new NotebooksEntity();
                    notebookEntity.setGuid(ALL_NOTEBOOK_GUID);
                    notebookEntity.setTitle(mContext.getString(R.string.notebook_all_title));
                    notebookCollection.add(notebookEntity);
                    // build result
                    for (Notebook notebook : data) {
                        notebookEntity = convertNotebookToNotebookEntity(notebook);
                        notebookCollection.add(notebookEntity);
                    }
                    // An exception from the final step is only printed; the callback then receives
                    // neither complete nor errord.
                    try {
                        finishFindNotebooks(false, false, onClientCallback, notebookCollection);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                @Override
                public void onException(Exception exception) {
                    exception.printStackTrace();
                    if (onClientCallback != null) {
                        onClientCallback.errord(exception);
                    }
                }
            });
        } catch (TTransportException exception) {
            // A failure while creating the client is rethrown to the caller rather than reported
            // through the callback.
            exception.printStackTrace();
            throw exception;
        }
    }

    /**
     * Puts the colKey value mapped to the colValue value for each row. On a duplicate key the
     * later row wins, since HashMap.put overwrites.
     */
    private void buildCacheNames(HashMap<String, String> cacheItems, EntityCollection entityCollection, String colKey, String colValue) {
        for (Map.Entry<String, Entity> entry: entityCollection.getRowCollection()) {
            Entity entity = entry.getValue();
            String guid = entity.getValue(colKey);
            String value = entity.getValue(colValue);
            cacheItems.put(guid, value);
        }
    }




    /**
     * Only the guid and the name are carried over from the Notebook.
     */
    private NotebooksEntity convertNotebookToNotebookEntity(Notebook notebook) {
        NotebooksEntity entity = new NotebooksEntity();
        entity.setGuid(notebook.getGuid());
        entity.setTitle(notebook.getName());
        return entity;
    }


    /**
     * Works like finishFindNotebooks but for tags. It always sends a bundle whose INTENT_TOTAL_CNT
     * holds the tag count, or 0 when tagsCollection is null.
     */
    public void finishFindTags(boolean isCacheData, boolean createDb, Callback.OnCallbackEntityList onClientCallback, EntityCollection tagsCollection) throws Exception {

        if(!isCacheData) {
            App.getInstance().CacheItem.setCacheTags(tagsCollection);
            // reset names
            mTagNames = new HashMap<String, String>();
            buildCacheNames(mTagNames, tagsCollection, "guid", "title");
        }

        // create table
        if(createDb) {
            clearInsert(new TagsEntity(), tagsCollection);
        }

        // entitycollection
        int totalSize = 0;
        Bundle bundle = null;
        if(tagsCollection != null) {
            totalSize = tagsCollection.count();
        }
        bundle = new Bundle();
        bundle.putInt(Const.INTENT_TOTAL_CNT, totalSize);

        if (onClientCallback != null) {
            onClientCallback.complete(tagsCollection, bundle);
        }

    }

    /**
     * Uses the same offline, cache and remote order as findNotebooks, but adds no All entry.
     */
    public void findTags(final Callback.OnCallbackEntityList onClientCallback) throws Exception {

        if (!NetworkUtil.isConnectNetwork(mContext)) {
            // offline
            EntityCollection result = selectAll(new TagsEntity());
            finishFindTags(false, false, onClientCallback, result);
            return;
        } else {
            if(App.getInstance().CacheItem.hasCache(App.getInstance().CacheItem.getTags()) && onClientCallback != null) {
                finishFindTags(true, false, onClientCallback, App.getInstance().CacheItem.getTags());
                return;
            }
        }

        // Only client creation sits inside the try. Its failure is rethrown, while listTags errors
        // reach the callback's errord.
        AsyncNoteStoreClient noteClient = null;
        try {
            noteClient = mEvernoteSession.getClientFactory().createNoteStoreClient();
        } catch (TTransportException e) {
            e.printStackTrace();
            throw e;
        }
        noteClient.listTags(new OnClientCallback<List<Tag>>() {
            @Override
            public void onSuccess(List<Tag> data) {
                try {
                    // entities
                    TagsEntity entity;
                    EntityCollection tagsCollection = new EntityCollection();

                    // sorting
                    Collections.sort(data, new TagComparator(Const.SORT_ORDER_RESULT_NAME_ASC));

                    data.size();
                    // data has just been sorted by name in ascending order with TagComparator, so
                    // the collection keeps that order.
                    for (Tag tag: data) {
                        entity = new TagsEntity();
                        entity.setGuid(tag.getGuid());
                        entity.setTitle(tag.getName());
                        tagsCollection.add(entity);
                    }
                    // If building or finishing throws, the catch below only prints the exception,
                    // and the callback is not called.
                    finishFindTags(false, false, onClientCallback, tagsCollection);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();
                if (onClientCallback != null) {
                    onClientCallback.errord(exception);
                }
            }
        });

    }


    /**
     * Searches for notes that carry any of the given tags, ordered by update time, in one request
     * for up to 1000 notes from offset 0. A null condition returns at once without calling the
     * callback.
     */
    public void findNoteByTag(EntityCollection conditionTags, final Callback.OnCallbackEntityList onCallbackEntityList) {
        if(conditionTags == null) return; // nothing tag.

        // filter settings
        NoteFilter filter = new NoteFilter();

        boolean isAnd = false;
        if(isAnd) {
            List<String> tagslist = new ArrayList<String>();
            for (Map.Entry<String, Entity> row: conditionTags.getRowCollection()) {
                TagsEntity tag = (TagsEntity) row.getValue();
                tagslist.add(tag.getGuid());
            }
            filter.setTagGuids(tagslist);
        } else {
            // Builds a search-grammar query. For the tags red car and blue this gives any:
            // tag:"red car"  tag:"blue" , so a note matches when it has either tag.
            StringBuilder tagfilter = new StringBuilder();
            tagfilter.append("any:");
            for (Map.Entry<String, Entity> row: conditionTags.getRowCollection()) {
                TagsEntity tag = (TagsEntity) row.getValue();
                // 空白を含むタグ名も1つの語になるように引用符で囲む
                tagfilter.append(" tag:\"");
                tagfilter.append(tag.getTitle());
                tagfilter.append("\" ");
            }
            filter.setWords(tagfilter.toString());
        }

        int offset = 0;

        int pageSize = 1000;


        filter.setOrder(NoteSortOrder.UPDATED.getValue());

        try {

            // Asks only for created, updated, title, notebook guid and tag guids for each note;
            // note content is not fetched.
            NotesMetadataResultSpec resultSpec = new NotesMetadataResultSpec();

            resultSpec.setIncludeCreated(true);
            resultSpec.setIncludeUpdated(true);
            resultSpec.setIncludeTitle(true);
            resultSpec.setIncludeTitleIsSet(true);
            resultSpec.setIncludeNotebookGuid(true);
            resultSpec.setIncludeTagGuids(true);

            AsyncNoteStoreClient noteClient = mEvernoteSession.getClientFactory().createNoteStoreClient();
            noteClient.findNotesMetadata(filter, offset, pageSize, resultSpec,  new OnClientCallback<NotesMetadataList>() {
                @Override
                public void onSuccess(NotesMetadataList data) {
                    NotesEntity notesEntity;
                    EntityCollection noteCollection = new EntityCollection();
                    // getNotesSize is the number of notes in this returned page, so the bundle's
                    // INTENT_TOTAL_CNT counts only what this request brought back.
                    int totalCnt = data.getNotesSize();
                    for (NoteMetadata note :  data.getNotes()) {
                        notesEntity = convertNotesMetadataToNotesEntity(note);
                        noteCollection.add(notesEntity);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt(Const.INTENT_TOTAL_CNT, totalCnt);

                    onCallbackEntityList.complete(noteCollection, bundle);
                }
                @Override
                public void onException(Exception exception) {
                    onCallbackEntityList.errord(exception);
                }
            });
        } catch (TTransportException exception) {
            exception.printStackTrace();
            onCallbackEntityList.errord(new Exception(exception));
        }
    }


    /**
     * Builds a NoteFilter from the optional notebook, tags and title, and requests one page of
     * FIND_NOTE_PAGER_LIMIT notes at offset. It caches the page, then hands it to the callback
     * with its size in the bundle.
     */
    public void findNotes (final String notebookGuid, final EntityCollection tagsEntityCollection, final String noteTitle, final int sortOrder, final int offset, final Callback.OnCallbackEntityList onClientCallback) {

        // filter settings
        NoteFilter filter = new NoteFilter();
        // notebook
        if(!StringUtil.isEmpty(notebookGuid) && !ALL_NOTEBOOK_GUID.equals(notebookGuid)) {
            filter.setNotebookGuid(notebookGuid);
        }
        // tag
        if(tagsEntityCollection != null && tagsEntityCollection.count() > 0) {
            filter.setTagGuids(tagsEntityCollection.toListString("guid"));
        }
        // title
        if(!StringUtil.isEmpty(noteTitle)) {
            // Turns the title into a search term; for example, noteTitle trip becomes the query
            // intitle:trip.
            filter.setWords("intitle:"+ noteTitle);
        }


        // sort order
        if(sortOrder == Const.SORT_ORDER_NOTE_TITLE_ASC) {
            filter.setOrder(NoteSortOrder.TITLE.getValue());
            filter.setAscending(true);
        } else if (sortOrder == Const.SORT_ORDER_NOTE_TITLE_DESC) {
            filter.setOrder(NoteSortOrder.TITLE.getValue());
            filter.setAscending(false);
        } else if (sortOrder == Const.SORT_ORDER_NOTE_UPDATED_ASC) {
            filter.setOrder(NoteSortOrder.UPDATED.getValue());
            filter.setAscending(true);
        }  else if (sortOrder == Const.SORT_ORDER_NOTE_UPDATED_DESC) {
            filter.setOrder(NoteSortOrder.UPDATED.getValue());
            filter.setAscending(false);
        }  else if (sortOrder == Const.SORT_ORDER_NOTE_DEFAULT) {
            filter.setOrder(NoteSortOrder.UPDATED.getValue());
            filter.setAscending(false);
        }

        try {

            // result spec
            NotesMetadataResultSpec resultSpec = new NotesMetadataResultSpec();

            resultSpec.setIncludeCreated(true);
            resultSpec.setIncludeUpdated(true);
            resultSpec.setIncludeTitle(true);
            resultSpec.setIncludeTitleIsSet(true);
            resultSpec.setIncludeNotebookGuid(true);
            resultSpec.setIncludeTagGuids(true);

            AsyncNoteStoreClient noteClient = mEvernoteSession.getClientFactory().createNoteStoreClient();
            noteClient.findNotesMetadata(filter, offset, FIND_NOTE_PAGER_LIMIT, resultSpec,  new OnClientCallback<NotesMetadataList>() {
                @Override
                public void onSuccess(NotesMetadataList data) {
                    NotesEntity notesEntity;
                    EntityCollection noteCollection = new EntityCollection();
                    // Counts only the notes returned for this offset, not every match on the
                    // server.
                    int totalCnt = data.getNotes().size();
                    for (NoteMetadata note :  data.getNotes()) {
                        notesEntity = convertNotesMetadataToNotesEntity(note);
                        noteCollection.add(notesEntity);
                    }

                    // the data is cacheable data (search)
                    String key = App.getInstance().getNoteChacheKey(notebookGuid, tagsEntityCollection, noteTitle, sortOrder, offset);
                    App.getInstance().CacheItem.setCacheNotes(key, noteCollection);
                    Bundle bundle = new Bundle();
                    bundle.putInt(Const.INTENT_TOTAL_CNT, totalCnt);

                    onClientCallback.complete(noteCollection, bundle);

                }
                @Override
                public void onException(Exception exception) {
                    exception.printStackTrace();
                    onClientCallback.errord(exception);
                }
            });
        } catch (TTransportException exception) {
            exception.printStackTrace();
            onClientCallback.errord(new Exception(exception));
        }

    }


    /**
     * get note
     * @param guid
     */
    public void getNote (String guid, final Callback.OnCallbackNote onClientCallback) {
        try {
            AsyncNoteStoreClient noteClient = mEvernoteSession.getClientFactory().createNoteStoreClient();
            boolean withContent = true;
            boolean withResourceData = true;
            boolean withResourceRecognitionData = false;
            boolean withResourceAlternateData = false;
            noteClient.getNote(guid, withContent, withResourceData,withResourceRecognitionData,withResourceAlternateData, new OnClientCallback<Note>() {
                @Override
                public void onSuccess(Note data) {
                    onClientCallback.complete(data);
                }
                @Override
                public void onException(Exception exception) {
                    onClientCallback.errord(exception);
                }
            });
        } catch (TTransportException e) {
            e.printStackTrace();
            onClientCallback.errord(new Exception(e));
        }
    }

    public void getResource (Resource resource) {

        AsyncNoteStoreClient noteClient = null;
        try {
            noteClient = mEvernoteSession.getClientFactory().createNoteStoreClient();
        } catch (TTransportException e) {
            e.printStackTrace();
            return;
        }
        noteClient.getResource(resource.getGuid(), true, true, true, true, new OnClientCallback<Resource>() {
            @Override
            public void onSuccess(Resource data) {

                data.getAttributes().getFileName();

            }
            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();
            }
        });

    }



    /**
     * Returns an empty string for an empty guid or before names are loaded, and null for a guid
     * missing from the map.
     */
    public String getNotebookName (String guid) {
        if (StringUtil.isEmpty(guid))
            return "";

        if (mNotebookNames == null)
            return "";

        return mNotebookNames.get(guid);
    }



    /**
     * Takes a comma-separated guid list and joins the known titles with commas, skipping unknown
     * guids. For example, g1,g9,g2 with g9 unknown and titles Work and Home gives Work,Home.
     * Spaces are not trimmed, so g1, g2 does not match g2.
     */
    public String getTagName (String tags) {
        if (StringUtil.isEmpty(tags))
            return "";

        if (mTagNames == null)
            return "";
        StringBuilder tagNames = new StringBuilder();
        String[] guids = tags.split(",");
        for (String guid : guids) {
            if (mTagNames.containsKey(guid)) {
                if (tagNames.length() > 0) {
                    tagNames.append(",");
                }
                tagNames.append(mTagNames.get(guid));
            }
        }
        return tagNames.toString();
    }

    /**
     * reset discardable variables.
     */
    public void clear() {
        // Resets only the index; the cached user and the name maps are kept.
        mCurrentIndex = 0;
    }

    /**
     * Refreshes both offline tables in sequence. Notebooks are rewritten inside findNotebooks'
     * callback, and only then is findTags started, so the two requests never overlap. A failure at
     * any stage is printed and stops the chain.
     */
    public void storeUseOfflineData() {
        try {
            findNotebooks(new Callback.OnCallbackEntityList() {
                @Override
                public void complete (EntityCollection result, Bundle bundle) {
                    try {
                        // Written here because findNotebooks calls its final step with createDb
                        // false, which leaves the table untouched.
                        clearInsert(new NotebooksEntity(),  result);

                        findTags(new Callback.OnCallbackEntityList() {
                            @Override
                            public void complete (EntityCollection result, Bundle bundle) {
                                try {
                                    clearInsert(new TagsEntity(),  result);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            @Override
                            public void errord (Exception ex) {
                                ex.printStackTrace();
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void errord (Exception ex) {
                    ex.printStackTrace();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
