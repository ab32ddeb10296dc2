/*
 * SQLite access to a prebuilt eclipse database shipped as an app asset. Because onCreate and
 * onUpgrade are empty, the table comes entirely from the file that copyDataBase writes over the
 * helper's database path. Every query goes through one builder: it adds an optional WHERE clause,
 * an equality filter on the object saved in PreferencesUtil unless told to skip it, ORDER BY
 * Dates, and an optional LIMIT. Each query opens the database and closes it again in its finally
 * block, so calls do not share an open connection.
 */
package net.mitazo.eclipses.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.mitazo.eclipses.util.PreferencesUtil;

public class RecordsDB extends SQLiteOpenHelper {

    private static final String LOG_TAG = RecordsDB.class.getSimpleName();

    /**
     * Lazily created singleton. The Context from the first call is the one kept for all later use.
     */
    private static RecordsDB instance = null;
    /**
     * Used by copyDataBase to reach the assets and to create the database file.
     */
    private static Context mContext;

    private static final String DB_NAME = "eclipses";
    private static final String DB_FILE_NAME = "eclipses.sqlite";
    private static final int DB_VERSION = 2;

    private static final String TABLE_RECORDS = "eclipses";

    private static final String COLUMN_ID = "Id";
    private static final String COLUMN_DATES = "Dates";
    private static final String COLUMN_OBJECT = "Object";
    private static final String COLUMN_TYPE = "Type";
    private static final String COLUMN_LOCATIONS = "Locations";

    /**
     * Directory holding the database file, with a trailing slash. copyDataBase appends DB_NAME to
     * it, so the asset "eclipses.sqlite" is written under the name the helper opens, "eclipses".
     */
    private String DB_PATH = null;

    public static RecordsDB getInstance(Context context) {
        if (instance == null) {
            instance = new RecordsDB(context);
        }
        return instance;
    }

    private RecordsDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Copies the database from the assets folder to the database file in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    public void copyDataBase() throws IOException {

        Log.e(LOG_TAG, "start - copyDataBase");

        // If the helper can't open the database, openOrCreateDatabase creates the file, so the
        // databases directory exists before FileOutputStream opens its path.
        if (!checkDbExists()) {
            mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }

        //Open your local db as the input stream
        InputStream myInput = mContext.getAssets().open("db/" + DB_FILE_NAME);

        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;

        //Open the empty db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        //transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which stops the loop. Each pass copies up to 1024
        // bytes, and only the bytes actually read are written.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        //Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();

        Log.e(LOG_TAG, "end - copyDataBase");
    }

    /**
     * Checks whether the database can be opened.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDbExists() {
        SQLiteDatabase checkDB = null;
        try {
            // A failure to open is caught and reported as false. A successful open is closed at
            // once, so no connection stays open after the check.
            checkDB = getReadableDatabase();
        } catch (SQLiteException e) {
            //database does't exist yet.
        }
        if (checkDB != null){
            checkDB.close();
        }
        return checkDB != null;
    }

    /**
     * An empty WHERE clause lists every row, still limited to the saved object and ordered by
     * date.
     */
    public ArrayList<Record> getRecordList() {
        return getRecordListFromDB("");
    }

    /**
     * The list is inlined as written. For example, ["3", "7"] prints as "[3, 7]", and stripping
     * the brackets gives "Id in (3, 7)". An empty list adds no filter.
     */
    public ArrayList<Record> getRecordList(List<String> lstNumbers) {
        //filter by selected list
        String whereClause = "";
        if (!lstNumbers.isEmpty()) {
            String field = COLUMN_ID;
            String numbers = lstNumbers.toString()
                    .replaceAll("\\[", "")
                    .replaceAll("\\]", "");
            whereClause = String.format("%s in (%s)", field, numbers);
        }

        return getRecordListFromDB(whereClause);
    }

    /**
     * No limit, and the saved-object filter applies.
     */
    public ArrayList<Record> getFutureRecordList() {
        return getFutureRecordListFromDB("", false);
    }

    /**
     * Only OBJECT and REC_NO add a condition. Any other field or empty text returns all rows,
     * subject to the saved object. In the format strings "%%" prints a literal "%". For example,
     * STARTS_WITH "Sol" gives "Object like 'Sol%'", and EXACT_MATCH gives "Object = 'Sol'".
     */
    public ArrayList<Record> filterRecords(Record.SearchField searchField, Record.SearchCondition condition, String searchText) {

        List<String> conditions = new ArrayList<String>(); //where condition with "AND"
        List<String> whereArgs = new ArrayList<String>();

        //filter by search field
        String field = "";
        if (!TextUtils.isEmpty(searchText)) {
            if (searchField == Record.SearchField.OBJECT) {
                field = COLUMN_OBJECT;
                // quotes are doubled so the text stays inside the SQL string literal
                String escapedText = searchText.replace("'", "''");
                if (condition == Record.SearchCondition.STARTS_WITH) {
                    conditions.add(String.format("%s like '%s%%'", field, escapedText));
                } else if (condition == Record.SearchCondition.ENDS_WITH) {
                    conditions.add(String.format("%s like '%%%s'", field, escapedText));
                } else if (condition == Record.SearchCondition.CONTAINS) {
                    conditions.add(String.format("%s like '%%%s%%'", field, escapedText));
                } else {
                    conditions.add(String.format("%s = '%s'", field, escapedText));
                }
            } else if (searchField == Record.SearchField.REC_NO) {
                field = COLUMN_ID;
                // The record number is bound through the "?" placeholder, not inlined. Its value
                // travels in whereArgs.
                conditions.add(String.format("%s = ?", field));
                whereArgs.add(searchText);
            }
        }

        String whereClause = "";
        if (!conditions.isEmpty()) {
            whereClause = TextUtils.join(" AND ", conditions);
        }

        // When no placeholder was added, whereArgs is an empty array.
        return getRecordListFromDB(whereClause, whereArgs.toArray(new String[whereArgs.size()]), "", false);
    }

    /**
     * Same search as the method above, ANDed with an "Id in (...)" filter when lstNumbers is not
     * empty. For example, ids ["2", "5"] with OBJECT CONTAINS "ar" give "Id in (2, 5) AND Object
     * like '%ar%'".
     */
    public ArrayList<Record> filterRecords(List<String> lstNumbers, Record.SearchField searchField, Record.SearchCondition condition, String searchText) {

        List<String> conditions = new ArrayList<String>(); //where condition with "AND"

        //filter by selected list
        if (!lstNumbers.isEmpty()) {
            String field = COLUMN_ID;
            String numbers = lstNumbers.toString()
                    .replaceAll("\\[", "")
                    .replaceAll("\\]", "");
            conditions.add(String.format("%s in (%s)", field, numbers));
        }

        List<String> whereArgs = new ArrayList<String>();

        //filter by search field
        String field = "";
        if (!TextUtils.isEmpty(searchText)) {
            if (searchField == Record.SearchField.OBJECT) {
                field = COLUMN_OBJECT;
                // quotes are doubled so the text stays inside the SQL string literal
                String escapedText = searchText.replace("'", "''");
                if (condition == Record.SearchCondition.STARTS_WITH) {
                    conditions.add(String.format("%s like '%s%%'", field, escapedText));
                } else if (condition == Record.SearchCondition.ENDS_WITH) {
                    conditions.add(String.format("%s like '%%%s'", field, escapedText));
                } else if (condition == Record.SearchCondition.CONTAINS) {
                    conditions.add(String.format("%s like '%%%s%%'", field, escapedText));
                } else {
                    conditions.add(String.format("%s = '%s'", field, escapedText));
                }
            } else if (searchField == Record.SearchField.REC_NO) {
                field = COLUMN_ID;
                conditions.add(String.format("%s = ?", field));
                whereArgs.add(searchText);
            }
        }

        String whereClause = "";
        if (!conditions.isEmpty()) {
            whereClause = TextUtils.join(" AND ", conditions);
        }

        return getRecordListFromDB(whereClause, whereArgs.toArray(new String[whereArgs.size()]), "", false);
    }

    /**
     * Looks up one row by Id with the id bound as a parameter, and applies no saved-object filter.
     * The Record is built with the recNo passed in. Returns null when no row matches or an
     * SQLiteException is caught.
     */
    public Record getRecord(String recNo) {
        Record record = null;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;

        try{
            String query = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_RECORDS, COLUMN_ID);
            Log.e(LOG_TAG, "getRecord = " + query);

            cursor = db.rawQuery(query, new String[] { recNo });

            if (cursor != null && cursor.moveToFirst()) {
                String dates = cursor.getString(cursor.getColumnIndex(COLUMN_DATES));
                String object = cursor.getString(cursor.getColumnIndex(COLUMN_OBJECT));
                String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                String locations = cursor.getString(cursor.getColumnIndex(COLUMN_LOCATIONS));

                record = new Record(recNo, dates, object, type, locations);
            }
        } catch(SQLiteException se) {
            Log.e(LOG_TAG, "Could not create or Open the database");
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }

            // Closes the helper too, so the next query reopens the database.
            this.close();
        }

        return record;

    }

    /**
     * Limit "1" with the object filter skipped gives the earliest future eclipse whatever object
     * is saved, or null when none remains.
     */
    public Record getNextRecordForWidget() {

        ArrayList<Record> records = getFutureRecordListFromDB("1", true);
        Record record = null;

        if (!records.isEmpty()) {
            record = records.get(0);
        }

        return record;
    }

    private ArrayList<Record> getFutureRecordListFromDB(String limit, boolean ignoreObjectFilter) {

        Calendar cal = Calendar.getInstance();
        // In SimpleDateFormat, digits and ":" are not pattern letters, so " 00:00" is copied
        // literally after today's date. Dates are compared as strings, so this only works if the
        // Dates column uses the same lexicographic form. Locale.US keeps the digits ASCII.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd 00:00", Locale.US);
        String date = format.format(cal.getTime());

        List<String> whereConditions = new ArrayList<String>();
        whereConditions.add(String.format("%s >= '%s'", COLUMN_DATES, date));

        // A one-item list prints as "[Dates >= '...']", and stripping the brackets leaves the bare
        // condition. Several items would be joined with " AND ".
        return getRecordListFromDB(whereConditions.toString()
                .replaceAll("\\[", "")
                .replaceAll("\\]", "")
                .replaceAll(", ", " AND "), limit, ignoreObjectFilter);
    }

    private ArrayList<Record> getRecordListFromDB(String whereClause) {
        return getRecordListFromDB(whereClause, "", false);
    }

    private ArrayList<Record> getRecordListFromDB(String whereClause, String limit, boolean ignoreObjectFilter) {
        return getRecordListFromDB(whereClause, null, limit, ignoreObjectFilter);
    }

    /**
     * Clauses are appended in the order SQL needs: WHERE, the saved-object filter (starting WHERE
     * when no clause was given, else AND), ORDER BY Dates, then LIMIT. For example, saved object
     * "Solar" with no clause gives "SELECT * FROM eclipses WHERE Object = 'Solar' ORDER BY Dates".
     * whereArgs may be null when the clause has no placeholders.
     */
    private ArrayList<Record> getRecordListFromDB(String whereClause, String[] whereArgs, String limit, boolean ignoreObjectFilter) {
        ArrayList<Record> records = new ArrayList<Record>();
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;

        try {
            String query = String.format("SELECT * FROM %s", TABLE_RECORDS);

            if (!TextUtils.isEmpty(whereClause)) {
                query += (" WHERE " + whereClause);
            }

            if (!ignoreObjectFilter) {
                String savedObject = PreferencesUtil.instance().getObject();
                if (!TextUtils.isEmpty(savedObject)) {
                    query += (TextUtils.isEmpty(whereClause) ? " WHERE " : " AND ");
                    query += String.format("%s = '%s'", COLUMN_OBJECT, savedObject);
                }
            }
            query += " ORDER BY Dates";

            if (!TextUtils.isEmpty(limit)) {
                query += (" LIMIT " + limit);
            }

            Log.e(LOG_TAG, "getRecordListFromDB = " + query);

            cursor = db.rawQuery(query, whereArgs);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Id is read as an integer and turned into a string for the Record.
                    String recNo = String.valueOf(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
                    String dates = cursor.getString(cursor.getColumnIndex(COLUMN_DATES));
                    String object = cursor.getString(cursor.getColumnIndex(COLUMN_OBJECT));
                    String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
                    String locations = cursor.getString(cursor.getColumnIndex(COLUMN_LOCATIONS));

                    Record record = new Record(recNo, dates, object, type, locations);
                    records.add(record);
                } while(cursor.moveToNext());
            }
        } catch(SQLiteException se) {
            // On an SQLiteException the list holds only the rows read before the error, or none.
            Log.e(LOG_TAG, "Could not create or Open the database");
            Log.e(LOG_TAG, se.getMessage());
            Log.e(LOG_TAG, se.getLocalizedMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }

            // The database and the helper are closed after every query, even when it fails.
            this.close();
        }

        return records;
    }
}
