/*
 * Opens a dictionary SQLite database that ships prebuilt in the app assets. On first use the
 * overridden getters let SQLiteOpenHelper create the file so its path is known, then overwrite it
 * with the asset bytes. The query methods go through getReadableDatabase, so any of them triggers
 * that copy.
 */
package sah.photo.video.music.cameravoicephototranslator.dictionary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHandler extends SQLiteOpenHelper {
    private static final String dbName = "eng_hin_dict";
    private static final String TABLE_NAME = "dictionary";
    private static final String KEY_DOCID = "Id";
    private static final String KEY_ENGLISH = "English";
    private static final String KEY_HINDI = "Hindi";
    /**
     * onCreate and onUpgrade are empty, so neither a fresh file nor a version change builds or
     * alters any table; the schema comes from the copied asset.
     */
    private static int dbVersion = 2;
    private Context context;
    private File dbFile;
    public DataBaseHandler(Context context) {
        super(context, dbName, null, dbVersion);
        this.context= context;
        this.dbFile = context.getDatabasePath(dbName);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (!dbFile.exists())
        {
            // The super call creates the file at the database path; copyDataBase then writes the
            // asset over that same path.
            copyDataBase(super.getWritableDatabase().getPath());
        }
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        if (!dbFile.exists())
        {
            copyDataBase(super.getReadableDatabase().getPath());
        }
        return super.getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {

    }
    //==================================================================================================
    //copy db if not exists
    private void copyDataBase(String path)
    {
        InputStream inputStream;
        try {
            inputStream = context.getAssets().open("database/eng_hin_dict");
            // Passing false opens the file for overwrite rather than append, so the empty
            // helper-created file is replaced.
            OutputStream outputStream= new FileOutputStream(path,false);

            // Copies in 1024-byte chunks until read returns -1; a 3000-byte asset is written as
            // 1024, 1024 and 952 bytes.
            int length=0;
            byte buf[]=new byte[1024];
            while (true) {
                length = inputStream.read(buf);
                if (length > 0) {
                    outputStream.write(buf,0, length);
                } else {
                    break;
                }
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            // An IOException is only printed; the caller still opens the database with whatever
            // was written.
            e.printStackTrace();
        }
    }
    //open db
    public void opendb()
    {
        this.getReadableDatabase();
    }

    //close db connection
    public void closedb(){
        this.close();
    }
    //Database queries

    //get all words from Db
    public Cursor getAllWord() {
        return this.getReadableDatabase().query(TABLE_NAME, new String[]{KEY_DOCID, KEY_ENGLISH, KEY_HINDI}, null, null, null, null, null);
    }

    //==================================================================================================
    public Cursor getSingleWord(int id) {
        // Id is an int, so concatenating it gives a valid condition such as Id = 42 without
        // quoting.
        return this.getReadableDatabase().query(TABLE_NAME,
                new String[]{KEY_DOCID, KEY_ENGLISH, KEY_HINDI}, KEY_DOCID + " = " + id, null, null, null, null);

    }

    public void showData() {
        Cursor cursor = getAllWord();
        if (cursor.moveToFirst()) {
            do {
                // Indexes 1 and 2 are English and Hindi, following the projection order in
                // getAllWord.
                Log.i("data : ", cursor.getString(1) + "  :  " + cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
