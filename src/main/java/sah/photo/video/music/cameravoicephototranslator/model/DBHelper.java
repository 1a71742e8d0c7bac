/*
 * Keeps translation history, favourites and language-to-code pairs in a SQLite database named
 * translator, at version 1. The history table holds both history and favourite entries, told apart
 * by the history_type column (1 or 2), and the dialect table maps a language name to a code. Each
 * method opens the database itself through getWritableDatabase or getReadableDatabase, so callers
 * only construct a DBHelper with a Context. The list reads build TSHistory or Dialect objects and
 * close their cursors, while getData and getDialectCursor hand an open cursor to the caller.
 */
package sah.photo.video.music.cameravoicephototranslator.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "translator";
    public static final String HISTORY_TABLE_NAME = "history";

    public static final String HISTORY_COLUMN_ID = "id";
    /**
     * With AUTOINCREMENT, SQLite never reuses the id of a deleted row.
     */
    public static final String HISTORY_COLUMN_ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String HISTORY_COLUMN_INPUT_TEXT = "input_text";
    public static final String HISTORY_COLUMN_INPUT_TEXT_TYPE = "text";
    public static final String HISTORY_COLUMN_TRANSLATE_TEXT = "translate_text";
    public static final String HISTORY_COLUMN_TRANSLATE_TEXT_TYPE = "text";
    public static final String HISTORY_COLUMN_FROM_LANGUAGE = "from_language";
    public static final String HISTORY_COLUMN_FROM_LANGUAGE_TYPE = "text";
    public static final String HISTORY_COLUMN_TO_LANGUAGE = "to_language";
    public static final String HISTORY_COLUMN_TO_LANGUAGE_TYPE = "text";
    public static final String HISTORY_COLUMN_CREATED_DATE = "created_date";
    public static final String HISTORY_COLUMN_CREATED_DATE_TYPE = "text";
    public static final String HISTORY_COLUMN_TYPE = "history_type";
    public static final String HISTORY_COLUMN_TYPE_TYPE = "integer";
    /**
     * Values stored in history_type. clearHistory, clearFavorite and the two list queries filter
     * on them, so a new kind of entry needs its own number here.
     */
    public static final int DB_HISTORY_TYPE = 1;
    public static final int DB_FAVORITE_TYPE = 2;

    public static final String DIALECT_TABLE_NAME = "dialect";

    public static final String DIALECT_COLUMN_ID = "id";
    public static final String DIALECT_COLUMN_ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String DIALECT_COLUMN_LANGUAGE = "language";
    public static final String DIALECT_COLUMN_LANGUAGE_TYPE = "text";
    public static final String DIALECT_COLUMN_LANGUAGE_CODE = "language_code";
    public static final String DIALECT_COLUMN_LANGUAGE_CODE_TYPE = "text";

    /**
     * Unlike the history schema, which is built inside onCreate, the dialect schema is a static
     * constant; neither schema makes language names unique.
     */
    private static final String CREATE_TABLE_DIALECT = "CREATE TABLE " + DIALECT_TABLE_NAME + "("
            + DIALECT_COLUMN_ID + " " + DIALECT_COLUMN_ID_TYPE + ", "
            + DIALECT_COLUMN_LANGUAGE + " " + DIALECT_COLUMN_LANGUAGE_TYPE + ", "
            + DIALECT_COLUMN_LANGUAGE_CODE + " " + DIALECT_COLUMN_LANGUAGE_CODE_TYPE
            + ")";


    public DBHelper(Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade, which drops and
        // recreates both tables.
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Runs only when the database file does not exist yet, so schema changes here reach existing
     * installs only through a version bump.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE_HISTORY = "CREATE TABLE " + HISTORY_TABLE_NAME + "("
                + HISTORY_COLUMN_ID + " " + HISTORY_COLUMN_ID_TYPE + ", "
                + HISTORY_COLUMN_INPUT_TEXT + " " + HISTORY_COLUMN_INPUT_TEXT_TYPE + ", "
                + HISTORY_COLUMN_TRANSLATE_TEXT + " " + HISTORY_COLUMN_TRANSLATE_TEXT_TYPE + ", "
                + HISTORY_COLUMN_TYPE + " " + HISTORY_COLUMN_TYPE_TYPE + ", "
                + HISTORY_COLUMN_FROM_LANGUAGE + " " + HISTORY_COLUMN_FROM_LANGUAGE_TYPE + ", "
                + HISTORY_COLUMN_TO_LANGUAGE + " " + HISTORY_COLUMN_TO_LANGUAGE_TYPE + ", "
                + HISTORY_COLUMN_CREATED_DATE + " " + HISTORY_COLUMN_CREATED_DATE_TYPE
                + ")";
        db.execSQL(CREATE_TABLE_HISTORY);
        db.execSQL(CREATE_TABLE_DIALECT);
    }

    /**
     * Returns the new row id, or -1 when SQLite reports an insert error; the id field of the
     * Dialect is not read.
     */
    public long createDialect(Dialect dialect) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DIALECT_COLUMN_LANGUAGE, dialect.getLanguage());
        values.put(DIALECT_COLUMN_LANGUAGE_CODE, dialect.getLanguageCode());

        // insert row
        long id = db.insert(DIALECT_TABLE_NAME, null, values);

        return id;
    }


    /**
     * Matches the exact language name through a bound parameter and reads only the first row, so
     * with duplicate names the first row the query returns wins. Returns null when nothing
     * matches.
     */
    public Dialect getDialect(String language) {
        Cursor c;
        String selectQuery = "SELECT  * FROM " + DIALECT_TABLE_NAME + " WHERE " + DIALECT_COLUMN_LANGUAGE + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null language into the text "null", so the query looks for that
        // literal name rather than failing.
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(language)});
        Dialect dialect = null;
        if (c != null && c.moveToFirst()) {
            dialect = new Dialect();
            dialect.setId(c.getInt(c.getColumnIndex(DIALECT_COLUMN_ID)));
            dialect.setLanguage(c.getString(c.getColumnIndex(DIALECT_COLUMN_LANGUAGE)));
            dialect.setLanguageCode(c.getString(c.getColumnIndex(DIALECT_COLUMN_LANGUAGE_CODE)));
        }
        if (c != null) {
            c.close();
        }

        return dialect;
    }

    /**
     * Keys by language, so when two rows share a name the one read later replaces the earlier
     * entry; an empty table yields an empty map.
     */
    public Map<String, Dialect> getDialectMaps() {
        Map<String, Dialect> dialectMap = new HashMap<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM " + DIALECT_TABLE_NAME, null);
        // The cursor starts before the first row, so moveToNext visits every row, starting with
        // the first.
        while (cursor.moveToNext()) {
            Dialect dialect = new Dialect();
            dialect.setId(cursor.getInt(cursor.getColumnIndex(DIALECT_COLUMN_ID)));
            dialect.setLanguage(cursor.getString(cursor.getColumnIndex(DIALECT_COLUMN_LANGUAGE)));
            dialect.setLanguageCode(cursor.getString(cursor.getColumnIndex(DIALECT_COLUMN_LANGUAGE_CODE)));
            dialectMap.put(dialect.getLanguage(), dialect);
        }

        if (cursor != null) {
            cursor.close();
        }
        return dialectMap;
    }


    /**
     * On a match the cursor is returned positioned on the first row and left open for the caller
     * to close; with no match it is closed here and null is returned.
     */
    public Cursor getDialectCursor(String language) {
        Cursor c;
        String selectQuery = "SELECT  * FROM " + DIALECT_TABLE_NAME + " WHERE " + DIALECT_COLUMN_LANGUAGE + " = ?";


        SQLiteDatabase db = this.getReadableDatabase();
        c = db.rawQuery(selectQuery, new String[]{String.valueOf(language)});

        if (c != null) {

            if (c.moveToFirst()) {

                return c;
            }
            c.close();
        }


        return null;
    }

    /**
     * Rewrites the language and code of the row whose id equals dialect.getId(); the row count
     * from update is not inspected, and true is returned.
     */
    public boolean updateDialect(Dialect dialect) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DIALECT_COLUMN_LANGUAGE, dialect.getLanguage());
        values.put(DIALECT_COLUMN_LANGUAGE_CODE, dialect.getLanguageCode());

        // updating row
        db.update(DIALECT_TABLE_NAME, values, DIALECT_COLUMN_ID + " = ?",
                new String[]{Integer.toString(dialect.getId())});

        return true;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all stored history, favourites and dialects before rebuilding the empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + HISTORY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DIALECT_TABLE_NAME);
        onCreate(db);
    }

    /**
     * created_date is a long and is read back with getLong in the list queries. type must be
     * DB_HISTORY_TYPE or DB_FAVORITE_TYPE for the entry to show in either list.
     */
    public boolean insertHistory(String input_text, String translate_text, String from_language, String to_language, long created_date, int type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBHelper.HISTORY_COLUMN_INPUT_TEXT, input_text);
        contentValues.put(DBHelper.HISTORY_COLUMN_TRANSLATE_TEXT, translate_text);
        contentValues.put(DBHelper.HISTORY_COLUMN_FROM_LANGUAGE, from_language);
        contentValues.put(DBHelper.HISTORY_COLUMN_TO_LANGUAGE, to_language);
        contentValues.put(DBHelper.HISTORY_COLUMN_CREATED_DATE, created_date);
        contentValues.put(DBHelper.HISTORY_COLUMN_TYPE, type);
        db.insert(DBHelper.HISTORY_TABLE_NAME, null, contentValues);
        return true;
    }

    /**
     * Returns an unpositioned cursor for one row by id, of either type; the caller must move it to
     * the first row and close it.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT * FROM " + DBHelper.HISTORY_TABLE_NAME + " WHERE " +
                DBHelper.HISTORY_COLUMN_ID + " = " + id + "", null);
        return res;
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts rows of both types together.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, DBHelper.HISTORY_TABLE_NAME);
        return numRows;
    }

    public boolean updateHistory(Integer id, String input_text, String translate_text, String from_language, String to_language, long created_date, int type) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DBHelper.HISTORY_COLUMN_INPUT_TEXT, input_text);
        contentValues.put(DBHelper.HISTORY_COLUMN_TRANSLATE_TEXT, translate_text);
        contentValues.put(DBHelper.HISTORY_COLUMN_FROM_LANGUAGE, from_language);
        contentValues.put(DBHelper.HISTORY_COLUMN_TO_LANGUAGE, to_language);
        contentValues.put(DBHelper.HISTORY_COLUMN_CREATED_DATE, created_date);
        contentValues.put(DBHelper.HISTORY_COLUMN_TYPE, type);
        // Overwrites every column except id, so callers must pass all values, including the type,
        // even when changing only one.
        db.update(DBHelper.HISTORY_TABLE_NAME, contentValues, DBHelper.HISTORY_COLUMN_ID + " = ? ", new String[]{Integer.toString(id)});
        return true;
    }

    /**
     * Deletes by id regardless of type and returns the number of rows removed, which is 0 when no
     * row has that id.
     */
    public Integer deleteHistory(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(DBHelper.HISTORY_TABLE_NAME,
                DBHelper.HISTORY_COLUMN_ID + " = ? ",
                new String[]{Integer.toString(id)});
    }

    /**
     * Removes only rows of type 1, so favourites survive; returns how many rows were deleted.
     */
    public Integer clearHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(DBHelper.HISTORY_TABLE_NAME,
                DBHelper.HISTORY_COLUMN_TYPE + " = ? ",
                new String[]{Integer.toString(DBHelper.DB_HISTORY_TYPE)});
    }

    /**
     * Mirror of clearHistory for type 2 rows.
     */
    public Integer clearFavorite() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(DBHelper.HISTORY_TABLE_NAME,
                DBHelper.HISTORY_COLUMN_TYPE + " = ? ",
                new String[]{Integer.toString(DBHelper.DB_FAVORITE_TYPE)});
    }

    /**
     * Lists type-1 rows whose input_text contains search, sorted by orderColumn and order, which
     * are appended to the SQL as given (for example "DESC"). Returns an empty list when nothing
     * matches.
     */
    public ArrayList<TSHistory> getAllHistories(String search, String orderColumn, String order) {
        ArrayList<TSHistory> array_list = new ArrayList<TSHistory>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            // sqlEscapeString quotes the pattern and doubles any single quote, so the search
            // "it's" becomes '%it''s%'. LIKE then matches substrings, compares ASCII letters
            // without regard to case, and an empty search matches every non-null input_text.
            String searchVal = DatabaseUtils.sqlEscapeString("%" + search + "%");

            if (orderColumn.equals(DBHelper.HISTORY_COLUMN_CREATED_DATE)) {
                res = db.rawQuery("SELECT * FROM " + DBHelper.HISTORY_TABLE_NAME
                        + " WHERE " + DBHelper.HISTORY_COLUMN_INPUT_TEXT + " LIKE " + searchVal
                        + " AND " + DBHelper.HISTORY_COLUMN_TYPE + " = " + DBHelper.DB_HISTORY_TYPE
                        + " ORDER BY " + DBHelper.HISTORY_COLUMN_CREATED_DATE + " " + order, null);
            } else {
                res = db.rawQuery("SELECT * FROM " + DBHelper.HISTORY_TABLE_NAME
                        + " WHERE " + DBHelper.HISTORY_COLUMN_INPUT_TEXT + " LIKE " + searchVal
                        + " AND " + DBHelper.HISTORY_COLUMN_TYPE + " = " + DBHelper.DB_HISTORY_TYPE
                        + " ORDER BY " + orderColumn + " " + order, null);
            }

            if (res != null) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                res.moveToFirst();

                while (res.isAfterLast() == false) {
                    TSHistory tsHistory = new TSHistory();
                    tsHistory.setId(res.getInt(res.getColumnIndex(DBHelper.HISTORY_COLUMN_ID)));
                    tsHistory.setInputText(res.getString(res.getColumnIndex(DBHelper.HISTORY_COLUMN_INPUT_TEXT)));
                    tsHistory.setTranslateText(res.getString(res.getColumnIndex(DBHelper.HISTORY_COLUMN_TRANSLATE_TEXT)));
                    tsHistory.setFromLanguage(res.getString(res.getColumnIndex(DBHelper.HISTORY_COLUMN_FROM_LANGUAGE)));
                    tsHistory.setToLanguage(res.getString(res.getColumnIndex(DBHelper.HISTORY_COLUMN_TO_LANGUAGE)));
                    // created_date comes back through getLong, matching the long written by
                    // insertHistory and updateHistory.
                    tsHistory.setCreatedDate(res.getLong(res.getColumnIndex(DBHelper.HISTORY_COLUMN_CREATED_DATE)));
                    tsHistory.setType(res.getInt(res.getColumnIndex(DBHelper.HISTORY_COLUMN_TYPE)));

                    array_list.add(tsHistory);
                    res.moveToNext();
                }
            }

            if (res != null) {
                res.close();
            }
        } catch (Throwable e) {
            // Any failure, including an unknown orderColumn, ends here: the cursor is closed and
            // the rows collected so far are returned.
            if (res != null) {
                res.close();
            }
        }

        return array_list;
    }

    /**
     * Same query and mapping as getAllHistories, filtered on type 2 instead of 1.
     */
    public ArrayList<TSHistory> getAllFavorites(String search, String orderColumn, String order) {
        ArrayList<TSHistory> array_list = new ArrayList<TSHistory>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;

        try {
            String searchVal = DatabaseUtils.sqlEscapeString("%" + search + "%");

            if (orderColumn.equals(DBHelper.HISTORY_COLUMN_CREATED_DATE)) {
                res = db.rawQuery("SELECT * FROM " + DBHelper.HISTORY_TABLE_NAME
                        + " WHERE " + DBHelper.HISTORY_COLUMN_INPUT_TEXT + " LIKE " + searchVal
                        + " AND " + DBHelper.HISTORY_COLUMN_TYPE + " = " + DBHelper.DB_FAVORITE_TYPE
                        + " ORDER BY " + DBHelper.HISTORY_COLUMN_CREATED_DATE + " " + order, null);
            } else {
                res = db.rawQuery("SELECT * FROM " + DBHelper.HISTORY_TABLE_NAME
                        + " WHERE " + DBHelper.HISTORY_COLUMN_INPUT_TEXT + " LIKE " + searchVal
                        + " AND " + DBHelper.HISTORY_COLUMN_TYPE + " = " + DBHelper.DB_FAVORITE_TYPE
                        + " ORDER BY " + orderColumn + " " + order, null);
            }

            if (res != null) {
                res.moveToFirst();

                while (res.isAfterLast() == false) {
                    TSHistory tsHistory = new TSHistory();
                    tsHistory.setId(res.getInt(res.getColumnIndex(DBHelper.HISTORY_COLUMN_ID)));
                    tsHistory.setInputText(res.getString(res.getColumnIndex(DBHelper.HISTORY_COLUMN_INPUT_TEXT)));
                    tsHistory.setTranslateText(res.getString(res.getColumnIndex(DBHelper.HISTORY_COLUMN_TRANSLATE_TEXT)));
                    tsHistory.setFromLanguage(res.getString(res.getColumnIndex(DBHelper.HISTORY_COLUMN_FROM_LANGUAGE)));
                    tsHistory.setToLanguage(res.getString(res.getColumnIndex(DBHelper.HISTORY_COLUMN_TO_LANGUAGE)));
                    tsHistory.setCreatedDate(res.getLong(res.getColumnIndex(DBHelper.HISTORY_COLUMN_CREATED_DATE)));
                    tsHistory.setType(res.getInt(res.getColumnIndex(DBHelper.HISTORY_COLUMN_TYPE)));

                    array_list.add(tsHistory);
                    res.moveToNext();
                }
            }
            if (res != null) {
                res.close();
            }
        } catch (Throwable e) {
            // As in getAllHistories, an error ends in an early return of the rows read so far.
            if (res != null) {
                res.close();
            }
        }
        return array_list;
    }
}
