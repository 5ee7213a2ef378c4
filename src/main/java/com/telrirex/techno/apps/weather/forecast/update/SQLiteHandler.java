/*
 * Keeps saved places and their weather details in one SQLite table, where every column except the
 * integer id is text. Callers add, update, list, test, count and delete rows through this helper.
 * Most methods open the database, run one statement or query, and close it before returning.
 * Delete and getName do not close it. Raising DATABASE_VERSION makes onUpgrade drop the table and
 * build it again, so all stored rows are lost on that upgrade.
 */
package com.telrirex.techno.apps.weather.forecast.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String TAG = SQLiteHandler.class.getSimpleName();

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "android_api";
    // Weather table name
    private static final String TABLE_WEATHER = "weather";
    /**
     * These are the column names. GetData and ifExists repeat them as literals in their column
     * arrays, so renaming a column here means changing those arrays as well.
     */
    private static final String KEY_ID = "id";
    private static final String NAME = "place";
    private static final String LAT1 = "lat1";
    private static final String LNG1 = "lng1";
    private static final String TEMP = "temperature";
    private static final String HUMIDITY = "humidity";
    private static final String MAXTEMP = "maxtemp";
    private static final String MINTEMP = "mintemp";
    private static final String DATE = "date";
    private static final String Forecaste1 = "forecaste1";
    private static final String Forecaste2 = "forecaste2";
    private static final String Forecaste3 = "forecaste3";
    private static final String Forecaste4 = "forecaste4";
    private static final String SunRise = "sunrise";
    private static final String WEATHERCONDITION = "weathercond";


    /**
     * Nothing is opened here. SQLiteOpenHelper runs onCreate, or onUpgrade when the stored version
     * is lower, on the first getReadableDatabase or getWritableDatabase call.
     */
    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is INTEGER PRIMARY KEY, so it aliases the rowid and SQLite picks it when an insert
        // omits it. Column order here differs from the ContentValues order, which is harmless
        // because values are matched by name.
        String CREATE_WEATHER_TABLE = "CREATE TABLE " + TABLE_WEATHER + "("
                + KEY_ID + " INTEGER PRIMARY KEY," +LAT1 + " TEXT,"+NAME + " TEXT,"+LNG1 + " TEXT,"+ TEMP + " TEXT,"+ HUMIDITY + " TEXT,"+ MAXTEMP + " TEXT,"+ MINTEMP + " TEXT,"+ DATE+ " TEXT,"+ Forecaste1 + " TEXT,"+ Forecaste2 + " TEXT,"+ Forecaste3 + " TEXT,"+ Forecaste4 + " TEXT,"+ SunRise + " TEXT,"+ WEATHERCONDITION + " TEXT"+")";
        db.execSQL(CREATE_WEATHER_TABLE);

        Log.d(TAG, "Database tables created");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WEATHER);

        // Create tables again
        onCreate(db);
    }

    /**
     * Storing weather details in database
     */
    public void addUser(String name, String Lat1, String Lng1, String Temperature,String Humidity, String MaxTemp, String MinTemp, String Date, String forecaste1, String forecaste2, String forecaste3, String forecaste4, String SunRiseInfo,String WeatherCond) {
        // The helper keeps one open database. After db.close() below, the next call reopens it.
        SQLiteDatabase db = this.getWritableDatabase();

        // id is left out, so SQLite assigns max(id)+1. That gives 1 for an empty table.
        ContentValues values = new ContentValues();
        values.put(NAME, name); // Name
        values.put(LAT1, Lat1); // Lattitude
        values.put(LNG1, Lng1); // Longitude
        values.put(TEMP, Temperature); // Temperature
        values.put(HUMIDITY, Humidity); // Humidity
        values.put(MAXTEMP, MaxTemp); // Maxtemp
        values.put(MINTEMP, MinTemp); // Min temp
        values.put(DATE, Date); // Date
        values.put(Forecaste1, forecaste1);
        values.put(Forecaste2, forecaste2);
        values.put(Forecaste3, forecaste3);
        values.put(Forecaste4, forecaste4);
        values.put(SunRise, SunRiseInfo);
        values.put(WEATHERCONDITION, WeatherCond);


        // Inserting Row
        long id = db.insert(TABLE_WEATHER, null, values);
        db.close(); // Closing database connection

        // insert returns -1 instead of throwing when the row cannot be added, so the logged id
        // shows whether the insert failed.
        Log.d(TAG, "New Temp inserted into sqlite: " + id);
    }

    /**
     * This overwrites all fourteen text columns of the row whose id matches. If no row has that
     * id, nothing changes and no row is added.
     */
    public void UpdateWeather(String name, String Lat1, String Lng1, String Temperature,String Humidity, String MaxTemp, String MinTemp, String Date,int id, String forecaste1, String forecaste2, String forecaste3, String forecaste4, String SunRiseInfo,String WeatherCond) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(NAME, name); // Name
        values.put(LAT1, Lat1); // Lattitude
        values.put(LNG1, Lng1); // Longitude
        values.put(TEMP, Temperature); // Temperature
        values.put(HUMIDITY, Humidity); // Humidity
        values.put(MAXTEMP, MaxTemp); // Maxtemp
        values.put(MINTEMP, MinTemp); // Min temp
        values.put(DATE, Date); // Date
        values.put(Forecaste1, forecaste1);
        values.put(Forecaste2, forecaste2);
        values.put(Forecaste3, forecaste3);
        values.put(Forecaste4, forecaste4);
        values.put(SunRise, SunRiseInfo);
        values.put(WEATHERCONDITION, WeatherCond);

        // Updating Row
        db.update(TABLE_WEATHER, values, "id="+id, null);
        db.close(); // Closing database connection

        Log.d(TAG, "Row updated");
    }

    /**
     * Getting weather data from database
     * */
    public ArrayList<HashMap<String, String>> GetData() {
        // Rows come back in cursor order, one map per row. An empty table gives an empty list.
        ArrayList<HashMap<String, String>> rows=new ArrayList<HashMap<String, String>>();

        String[] columns={"id", "lat1", "place", "lng1", "temperature","humidity", "maxtemp", "mintemp", "date", "forecaste1", "forecaste2", "forecaste3", "forecaste4", "sunrise","weathercond"};


        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_WEATHER, columns, null,null,null,null,null);

        // Column positions are the same for every row, so they are looked up once before the loop.
        int nameIndex=c.getColumnIndex(NAME);
        int latIndex =c.getColumnIndex(LAT1);
        int lngIndex =c.getColumnIndex(LNG1);
        int tempIndex =c.getColumnIndex(TEMP);
        int humidityIndex =c.getColumnIndex(HUMIDITY);
        int maxTempIndex =c.getColumnIndex(MAXTEMP);
        int minTempIndex =c.getColumnIndex(MINTEMP);
        int dateIndex =c.getColumnIndex(DATE);
        int forecast1Index =c.getColumnIndex(Forecaste1);
        int forecast2Index =c.getColumnIndex(Forecaste2);
        int forecast3Index =c.getColumnIndex(Forecaste3);
        int forecast4Index =c.getColumnIndex(Forecaste4);
        int sunRiseIndex =c.getColumnIndex(SunRise);
        int conditionIndex = c.getColumnIndex(WEATHERCONDITION);

        int idIndex = c.getColumnIndex(KEY_ID);

        // Move to first row
        c.moveToFirst();
        // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop body never
        // runs.
        while (c.isAfterLast() == false) {

            // Map keys differ from the column names. For example, place goes under "Name",
            // weathercond under "WeatherCondition" and id under "ID" as a string. Callers must use
            // these keys.
            HashMap<String, String> row = new HashMap<String, String>();
            row.put("Name", c.getString(nameIndex));
            row.put("Lat1", c.getString(latIndex));
            row.put("Lng1", c.getString(lngIndex));
            row.put("Humidity", c.getString(humidityIndex));
            row.put("MaxTemp", c.getString(maxTempIndex));
            row.put("MinTemp", c.getString(minTempIndex));
            row.put("Temp", c.getString(tempIndex));
            row.put("Date", c.getString(dateIndex));
            row.put("Forecaste1", c.getString(forecast1Index));
            row.put("Forecaste2", c.getString(forecast2Index));
            row.put("Forecaste3", c.getString(forecast3Index));
            row.put("Forecaste4", c.getString(forecast4Index));
            row.put("SunRise", c.getString(sunRiseIndex));
            row.put("WeatherCondition", c.getString(conditionIndex));
            row.put("ID", c.getString(idIndex));
            rows.add(row);


            // Move to next
            c.moveToNext();
        }


        // Both the cursor and the database are closed only after every row has been copied into
        // maps. After this point the returned list is the only data left.
        c.close();
        db.close();

        return rows;
    }


    /**
     * Checking whether a place with a matching name is stored
     * */
    public boolean ifExists(String Name) {
        // This array leaves out weathercond, unlike GetData. Only the place column is read here.
        String[] columns={"id", "lat1", "place", "lng1", "temperature","humidity", "maxtemp", "mintemp", "date", "forecaste1", "forecaste2", "forecaste3", "forecaste4", "sunrise"};
        boolean ifFound = false;
        String varName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_WEATHER, columns, null,null,null,null,null);
        int nameIndex=c.getColumnIndex(NAME);

        // Move to first row
        c.moveToFirst();
        while (c.isAfterLast() == false) {

            varName=c.getString(nameIndex);
            // The match is a substring test in either direction. With "New York" stored, both
            // "York" and "New York City" give true. The loop keeps scanning after a match, and the
            // result only goes from false to true.
            if (varName.contains(Name) || Name.contains(varName)){
                ifFound=true;
            }
            // Move to next
            c.moveToNext();
        }
        c.close();
        db.close();

        return ifFound;
    }


    /**
     * The count comes from selecting every row and reading the cursor's size, so each call builds
     * a full result set.
     */
    public int getRowCount() {
        String countQuery = "SELECT  * FROM " + TABLE_WEATHER;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int rowCount = cursor.getCount();
        db.close();
        cursor.close();

        // return row count
        return rowCount;
    }


    /**
     * Delete all rows from the weather table
     * */
    public void deleteUsers() {
        // A null where clause deletes every row. Because id has no AUTOINCREMENT, ids start again
        // at 1 after this.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_WEATHER, null, null);
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * Unlike ifExists, this needs an exact match on place, passed as a bound argument. Every row
     * with that name is removed.
     */
    public void Delete(String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        //Delete Row from Sqlite
        Log.e("Name to delete",name);
        db.delete(TABLE_WEATHER, NAME + "=?", new String[] { name });
    }

    /**
     * Returns an empty string when no row has the given id. The id text is bound as a parameter,
     * and the column's INTEGER affinity makes "3" match row 3.
     */
    public String getName(String id){
        Cursor cursor = null;
        String name = "";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT place FROM weather WHERE id=?", new String[] { id });
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The query selects only place, so getColumnIndex finds it at position 0. Only the
                // first matching row is read.
                name = cursor.getString(cursor.getColumnIndex(NAME));
            }
        }  finally {
            cursor.close();
        }
        return name;
    }

}
