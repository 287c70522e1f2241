package com.cyrevex.pro.Util.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyrevex.pro.Util.AppCache;
import com.cyrevex.pro.item.ItemCat;
import com.cyrevex.pro.item.ItemUsersDB;
import com.cyrevex.pro.item.live.ItemLive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's SQLite store: saved playlists, the live categories of the connected playlist, favourite
 * and recently viewed channels, and the hidden and parental-locked category ids per type ("live",
 * "movie", "series"). Every value goes into SQL as a parameter.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "cyrevex.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_USERS = "tbl_users";
    private static final String TABLE_CAT_LIVE = "tbl_cat_live";
    private static final String TABLE_FAV_LIVE = "tbl_fav_live";
    private static final String TABLE_RECENT_LIVE = "tbl_recent_live";
    private static final String TABLE_HIDDEN_CAT = "tbl_hidden_cat";
    private static final String TABLE_PARENTAL_CAT = "tbl_parental_cat";

    private static final String LIVE_COLUMNS = "(stream_id TEXT PRIMARY KEY, name TEXT, stream_icon TEXT, "
            + "stream_url TEXT, tv_archive TEXT, tv_archive_duration TEXT)";
    private static final String CAT_ID_COLUMNS = "(cat_id TEXT, type TEXT, PRIMARY KEY (cat_id, type))";

    private static DBHelper instance;

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USERS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, any_name TEXT, "
                + "user_name TEXT, user_pass TEXT, user_url TEXT, playlist_id TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CAT_LIVE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id TEXT, cat_name TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_FAV_LIVE + " " + LIVE_COLUMNS);
        db.execSQL("CREATE TABLE " + TABLE_RECENT_LIVE + " " + LIVE_COLUMNS);
        db.execSQL("CREATE TABLE " + TABLE_HIDDEN_CAT + " " + CAT_ID_COLUMNS);
        db.execSQL("CREATE TABLE " + TABLE_PARENTAL_CAT + " " + CAT_ID_COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String text(String s) {
        return s != null ? s : "";
    }

    // ---- saved playlists -------------------------------------------------------------------------

    private ContentValues userValues(ItemUsersDB item) {
        ContentValues cv = new ContentValues();
        cv.put("any_name", text(item.getAnyName()));
        cv.put("user_name", text(item.getUseName()));
        cv.put("user_pass", text(item.getUserPass()));
        cv.put("user_url", text(item.getUserURL()));
        cv.put("playlist_id", text(item.getPlaylistId()));
        return cv;
    }

    /**
     * A row with the same non-empty playlist id, or with the same URL and user name, is updated
     * rather than added again. An empty playlist id does not replace a stored one.
     */
    public void addToUserDB(ItemUsersDB item) {
        SQLiteDatabase db = getWritableDatabase();
        String pid = text(item.getPlaylistId());
        String url = text(item.getUserURL()), user = text(item.getUseName());
        String where = "(user_url = ? AND user_name = ?)";
        String[] args = {url, user};
        if (!pid.isEmpty()) {
            where = "playlist_id = ? OR " + where;
            args = new String[]{pid, url, user};
        }
        String rowId = null;
        try (Cursor c = db.query(TABLE_USERS, new String[]{"id"}, where, args, null, null, "id", "1")) {
            if (c.moveToFirst()) rowId = c.getString(0);
        }
        ContentValues cv = userValues(item);
        if (rowId == null) {
            db.insert(TABLE_USERS, null, cv);
        } else {
            if (pid.isEmpty()) cv.remove("playlist_id");
            db.update(TABLE_USERS, cv, "id = ?", new String[]{rowId});
        }
    }

    public void updateUserDB(ItemUsersDB item) {
        getWritableDatabase().update(TABLE_USERS, userValues(item), "id = ?", new String[]{text(item.getId())});
    }

    public void removeUser(String id) {
        getWritableDatabase().delete(TABLE_USERS, "id = ?", new String[]{text(id)});
    }

    public ArrayList<ItemUsersDB> loadUsersDB() {
        ArrayList<ItemUsersDB> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_USERS,
                new String[]{"id", "any_name", "user_name", "user_pass", "user_url", "playlist_id"},
                null, null, null, null, "id")) {
            while (c.moveToNext()) {
                list.add(new ItemUsersDB(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5)));
            }
        }
        return list;
    }

    // ---- live categories -------------------------------------------------------------------------

    public void addToCatLiveList(ItemCat item) {
        ContentValues cv = new ContentValues();
        cv.put("cat_id", text(item.getId()));
        cv.put("cat_name", text(item.getName()));
        getWritableDatabase().insert(TABLE_CAT_LIVE, null, cv);
    }

    public void removeAllCatLive() {
        getWritableDatabase().delete(TABLE_CAT_LIVE, null, null);
    }

    /**
     * The stored live categories in the order they were added. Every caller passes null for catId.
     */
    public ArrayList<ItemCat> getCategoryLive(String catId) {
        ArrayList<ItemCat> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_CAT_LIVE, new String[]{"cat_id", "cat_name"},
                null, null, null, null, "id")) {
            while (c.moveToNext()) {
                list.add(new ItemCat(c.getString(0), c.getString(1)));
            }
        }
        return list;
    }

    // ---- favourite and recently viewed channels ----------------------------------------------------

    private void putLive(String table, ItemLive item) {
        ContentValues cv = new ContentValues();
        cv.put("stream_id", text(item.getStreamID()));
        cv.put("name", text(item.getName()));
        cv.put("stream_icon", text(item.getStreamIcon()));
        cv.put("stream_url", text(item.getStreamUrl()));
        cv.put("tv_archive", text(item.getTvArchive()));
        cv.put("tv_archive_duration", text(item.getTvArchiveDuration()));
        // REPLACE deletes the old row and inserts a new one, so the row id gives the order of the
        // last addition.
        getWritableDatabase().insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // The live screen caches these lists under "-3" and "-2": a change drops the stale copy.
        AppCache.getInstance().getLiveData().remove(TABLE_FAV_LIVE.equals(table) ? "-3" : "-2");
    }

    private ArrayList<ItemLive> getLive(String table, String orderBy) {
        ArrayList<ItemLive> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(table, new String[]{"name", "stream_id", "stream_icon",
                "stream_url", "tv_archive", "tv_archive_duration"}, null, null, null, null, orderBy)) {
            while (c.moveToNext()) {
                list.add(new ItemLive(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5)));
            }
        }
        return list;
    }

    public void addToFavLive(ItemLive item) {
        putLive(TABLE_FAV_LIVE, item);
    }

    public void removeFavLive(String streamId) {
        getWritableDatabase().delete(TABLE_FAV_LIVE, "stream_id = ?", new String[]{text(streamId)});
        AppCache.getInstance().getLiveData().remove("-3");
    }

    public boolean checkFavLive(String streamId) {
        try (Cursor c = getReadableDatabase().query(TABLE_FAV_LIVE, new String[]{"stream_id"}, "stream_id = ?",
                new String[]{text(streamId)}, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    /**
     * Favourites in the order they were added.
     */
    public ArrayList<ItemLive> getFavLive() {
        return getLive(TABLE_FAV_LIVE, "rowid");
    }

    /**
     * Watching a channel again moves it to the front of the recently viewed list.
     */
    public void addToRecentLive(ItemLive item) {
        putLive(TABLE_RECENT_LIVE, item);
    }

    /**
     * Recently viewed channels, the latest first.
     */
    public ArrayList<ItemLive> getRecentLive() {
        return getLive(TABLE_RECENT_LIVE, "rowid DESC");
    }

    // ---- hidden and parental-locked categories -------------------------------------------------------

    private Set<String> getCatIds(String table, String type) {
        Set<String> ids = new HashSet<>();
        try (Cursor c = getReadableDatabase().query(table, new String[]{"cat_id"}, "type = ?",
                new String[]{text(type)}, null, null, null)) {
            while (c.moveToNext()) ids.add(c.getString(0));
        }
        return ids;
    }

    /**
     * Replaces every stored id of the type with the given ones, in one transaction.
     */
    private void saveCatIds(String table, Set<String> ids, String type) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table, "type = ?", new String[]{text(type)});
            for (String id : ids) {
                ContentValues cv = new ContentValues();
                cv.put("cat_id", id);
                cv.put("type", text(type));
                db.insertWithOnConflict(table, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Set<String> getHiddenCatIds(String type) {
        return getCatIds(TABLE_HIDDEN_CAT, type);
    }

    public void saveHiddenCats(Set<String> ids, String type) {
        saveCatIds(TABLE_HIDDEN_CAT, ids, type);
    }

    public Set<String> getParentalCatIds(String type) {
        return getCatIds(TABLE_PARENTAL_CAT, type);
    }

    public void saveParentalCats(Set<String> ids, String type) {
        saveCatIds(TABLE_PARENTAL_CAT, ids, type);
    }

    public boolean checkParentalCat(String catId, String type) {
        try (Cursor c = getReadableDatabase().query(TABLE_PARENTAL_CAT, new String[]{"cat_id"},
                "cat_id = ? AND type = ?", new String[]{text(catId), text(type)}, null, null, null)) {
            return c.getCount() > 0;
        }
    }

    // ---- clearing --------------------------------------------------------------------------------

    /**
     * What belongs to the connected playlist: its live categories, favourite and recently viewed
     * channels. Saved playlists and the hidden and parental-locked category ids stay.
     */
    public void removeAllPlaylistData() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_CAT_LIVE, null, null);
        db.delete(TABLE_FAV_LIVE, null, null);
        db.delete(TABLE_RECENT_LIVE, null, null);
    }

    /**
     * The playlist data plus the hidden and locked category ids. Saved playlists stay.
     */
    public void removeAllData() {
        removeAllPlaylistData();
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_HIDDEN_CAT, null, null);
        db.delete(TABLE_PARENTAL_CAT, null, null);
    }
}
