/*
 * Keeps the chosen language in a one-row SQLite table, id 1, inside wastatueses.db. The
 * constructor opens the database, which creates the table on first use, and inserts row 1 as
 * English unless it already exists. updateLanguage later rewrites that row and shows a toast,
 * while queryLanguages returns every row as a cursor.
 */
package status.saver.whastatuses.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class SettingsDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Version 1 is passed to SQLiteOpenHelper; raising it would make onUpgrade run.
     */
    private static String databaseName = "wastatueses.db";
    private static String tableName = "tbl_settings";

    private static String idColumn = "id";
    public static String languageColumn = "language";

    private Context context;

    public SettingsDatabaseHelper(Context context) {
        super(context, databaseName, null, 1);
        this.context = context;

        // Opening the writable database inside the insert creates the table through onCreate on
        // first use, so the table exists before the default row goes in.
        insertDefaultLanguage();
    }

    private static final String createTableQuery = "create table " + tableName +
            "(" + idColumn + " integer primary key autoincrement, " + languageColumn + " TEXT NOT NULL);";

    private void insertDefaultLanguage() {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(idColumn, 1);
        values.put(languageColumn, "English");

        // Row id 1, which updateLanguage targets, is added once: later helpers leave it as it is.
        db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        closeDatabase();
    }

    public void closeDatabase() {
        getWritableDatabase().close();
    }

    /**
     * The caller owns the returned cursor and must close it; the database stays open behind it.
     */
    public Cursor queryLanguages() {
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("select * from " + tableName, null);
    }

    public void updateLanguage(String language) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(languageColumn, language);

        // Changes only row 1, which the constructor makes sure exists.
        long rvalue = db.update(tableName, contentValues, " id = 1 ", null);

        if (rvalue == -1) {
            return;
        } else {
            Toast.makeText(context, "Changed Successfully!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("drop table if exists " + tableName);
    }

}
