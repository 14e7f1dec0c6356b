package de.hr.appcommonslibrary.networking.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Caches response JSON per URL in one SQLite table. Each put replaces the row for that URL, and
 * every method opens and closes its own connection.
 */
public class JsonCache extends SQLiteOpenHelper
{
	/**
	 * Raising this makes onUpgrade drop and recreate the table, so all cached entries are lost on
	 * the upgrade.
	 */
	private static final int DATABASE_VERSION = 4;
	
	private static final String DATABASE_NAME = "jsonCacheDB";
	private static final String TABLE_JSON = "json";
	 
	// Spalten-Attribute
	private static final String KEY_ID = "id";
	private static final String KEY_URL = "url";
	private static final String KEY_JSON = "json";
	private static final String KEY_TIMESTAMP = "timestamp";
	
	// Standard Konstruktor
    public JsonCache(Context context)
    {
    	// die Version der Datenbank muss nach jedem Update bei "DATABASE_VERSION" angepasst werden, um die Methode "onUpgrade()"
    	// zu triggern. Nur diese Methode ist in der Klasse in der Lage, "onCreate()" erneut ausfuehren zu lassen
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
	@Override
	public void onCreate( SQLiteDatabase database )
	{
		System.out.println("onCreate");
		// Timestamp holds epoch milliseconds from Date.getTime(). Both the one-minute freshness
		// check in HttpJsonClient and cleanUp compare against it.
		database.execSQL("CREATE TABLE " + TABLE_JSON + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_URL + " TEXT," + KEY_JSON + " TEXT," + KEY_TIMESTAMP + " BIGINT" + ")");
	}

	@Override
	public void onUpgrade( SQLiteDatabase database, int oldVersion, int newVersion )
	{
		// bei Versionsunterschied die DB Tabelle loeschen und onCreate triggern
		if ( oldVersion != newVersion )
		{
			System.out.println("onUpgrade");
			
			// Cached data is disposable, so the table is dropped and recreated instead of
			// migrated.
			database.execSQL("DROP TABLE " + TABLE_JSON );
			onCreate(database);
		}
	}
	
	/**
	 * Ablegen einer JSON im Cache
	 * 
	 * Vorhandene Cache Daten werden ueberschrieben
	 * 
	 * @param url 	URL
	 * @param json	JSON
	 */
	public void putJson(String url, String json)
	{
		// alten Eintrag loeschen
		removeJson(url);
		
		// The delete above keeps at most one row per URL.
		SQLiteDatabase db = this.getWritableDatabase();
 
        ContentValues values = new ContentValues();
        values.put(KEY_URL, url);
        values.put(KEY_JSON, json);
        values.put(KEY_TIMESTAMP, new Date().getTime());
     
        db.insert(TABLE_JSON, null, values);
        db.close();
	}
	
	/**
	 * Abrufen einer JSON aus dem Cache
	 * 
	 * @param url URL
	 * @return	  gecachtes Json, null falls keins vorhanden
	 */
	public JsonCacheEntry getJson(String url)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		 
        Cursor cursor = db.query(TABLE_JSON, new String[] { KEY_ID,
        		KEY_URL, KEY_JSON, KEY_TIMESTAMP }, KEY_URL + "=?",
                new String[] { url }, null, null, null);
        
        if(cursor.getCount() == 0)
        {
        	cursor.close();
			db.close();
			return null;
        }
        else
        {
        	try
        	{
    	        cursor.moveToFirst();
    	 
    	        // Column indexes follow the projection above: 2 is json, 3 is timestamp. Only the
    	        // first matching row is read.
    	        return new JsonCacheEntry(cursor.getString(2), cursor.getLong(3));
        	}
        	catch(Exception e1)
        	{
        		// A row that cannot be read is deleted, so the next request goes to the network.
        		removeJson(url);
        		return null;
        	}
        	finally
			{
				cursor.close();
				db.close();
			}
        }
	}
	
	/**
	 * Entfernen einer JSON aus dem Cache
	 * 
	 * @param url URL
	 */
	public void removeJson(String url)
	{
		System.out.println("<---------removeJSON");
		SQLiteDatabase db = this.getWritableDatabase();
	    db.delete(TABLE_JSON, KEY_URL + " = ?",
	            new String[] { String.valueOf(url) });
	    db.close(); // Closing database connection
	}
	
	/**
	 * Aufraeumen des Caches
	 * <p>
	 * Es werden alle Eintraege entfernt, die aelter als eine Stunde sind.
	 */
	public void cleanUp()
	{
		Calendar expiration = Calendar.getInstance();
		// Rows stored more than an hour ago expire. For example, at 14:30 every row stamped before
		// 13:30 is deleted.
		expiration.add(Calendar.HOUR, -1);
		
		SQLiteDatabase db = this.getWritableDatabase();
	    int deletedRows = db.delete(TABLE_JSON, KEY_TIMESTAMP + " < ?", new String[] { String.valueOf(expiration.getTimeInMillis()) });
	    Log.i(JsonCache.class.getName(), "JsonCache aufger\u00e4umt. " + deletedRows + " Datens\u00e4tze gel\u00f6scht");
	    db.close();
	}
}
