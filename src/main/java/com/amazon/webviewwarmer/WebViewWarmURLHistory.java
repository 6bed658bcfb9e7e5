/*
 * Keeps a small SQLite history of the latest URL for each URL type, so a caller can look up a
 * recently used URL for a storefront. Writes from addUrl run on a new background thread, while
 * clears and deletes run on the caller's thread. All reads and writes go through methods
 * synchronized on the single shared instance, and each call opens and closes the database. The
 * unique index on urlType lets each type hold at most one row, and every query returns at most the
 * ten most recently modified rows.
 */
package com.amazon.webviewwarmer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.webapp.SWATLog;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

//TODO: Test for multi-threaded access
public class WebViewWarmURLHistory {
	private static final String LOG_TAG = "SWAT-WarmUrlConfig";
    /**
     * Passed as the query limit string, so reads see at most ten rows.
     */
    private static final String QUERY_LIMIT = "10";
    private static final String DATABASE_NAME = "url_history.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table, losing all history.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "storeUrlHistory";
    private final DatabaseHelper dbHelper;
    private static final String ID = "id";
    private static final String COLUMN_NAME_URL_TYPE = "urlType";
    private static final String COLUMN_NAME_URL = "url";
    private static final String COLUMN_NAME_MODIFICATION_DATE = "modificationDate";

    private static WebViewWarmURLHistory instance;
    
    private WebViewWarmURLHistory(final Context context) {
        dbHelper = new DatabaseHelper(context);
    }
    
    /**
     * The context from the first call is the one kept; contexts passed in later calls are ignored.
     */
    public static synchronized WebViewWarmURLHistory getInstance(final Context context) {
        if (instance == null) {
            instance = new WebViewWarmURLHistory(context);
        }
        return instance;
    }

	public void addUrl(final String urlType, final String url) {
		// The fragment is dropped before storing, so a/b#top is stored as a/b, while the log below
		// shows the original url.
		final String urlMinusHash = removeHash(url);
		SWATLog.d(LOG_TAG, String.format("Adding urlType:'%s', url:'%s' to url history", urlType, url));
		long modificationDate = (new Date()).getTime();
		// Because of the unique index on urlType, insert or replace deletes any existing row for
		// the same type and inserts a new one with the new url and time.
		String update = String.format("insert or replace into %s (%s, %s, %s) values (?, ?, ?)", 
				TABLE_NAME, COLUMN_NAME_URL_TYPE, COLUMN_NAME_URL, COLUMN_NAME_MODIFICATION_DATE);
		final Object[] bindArgs = new Object[] { urlType, urlMinusHash, modificationDate };
		SWATLog.d(LOG_TAG, "Executing SQL:" + update);
		// Returns before the write happens, so an immediate getUrlForType may still see the old
		// url.
		WebViewWarmDatabaseThread databaseThread = new WebViewWarmDatabaseThread(this, update, bindArgs);
		databaseThread.start();
	}
	
	/**
	 * Remove any hash from the given url
	 * @param url
	 * @return the given url minus any hash
	 */
	static String removeHash(final String url) {
	    // Strips from the first # to the end, so x#a#b becomes x; a url without # comes back
	    // unchanged, and null stays null.
	    return (url == null) ? null : url.replaceFirst("#.*$", ""); 
	}

	public void clearUrls() {
		SWATLog.i(LOG_TAG, "Clearing all URLs from history");
		final String delete = String.format("delete from %s", TABLE_NAME);
		// Runs synchronously on the caller's thread, unlike addUrl.
		executeSQL(delete, new Object[0]);
	}

	public void removeUrlType(final String urlType) {
		SWATLog.i(LOG_TAG, String.format("Removing '%s' urlType from history", urlType));
		final String delete = String.format("delete from %s where urlType = ?", TABLE_NAME);
		executeSQL(delete, new Object[] { urlType });
	}
	
	public synchronized List<String> getUrls() {
		return getResultsForColumn(COLUMN_NAME_URL);
	}

	public synchronized List<String> getUrlTypes() {
		return getResultsForColumn(COLUMN_NAME_URL_TYPE);
	}
	
	public synchronized String getUrlForType(final StorefrontContext storefront) {
		SQLiteDatabase myDB = dbHelper.getReadableDatabase();
		// Distinct rows, newest first, capped at ten; a type whose row is older than the ten
		// newest is reported as missing.
		Cursor c = myDB.query(true, TABLE_NAME, new String[] { COLUMN_NAME_URL_TYPE, COLUMN_NAME_URL }, null, null, null, null, "modificationDate desc", QUERY_LIMIT);  
		try {
			// On an empty result the cursor is already after the last row, so the loop is skipped
			// and null is returned.
			c.moveToFirst();
			String targetUrlType = storefront.toString();
			while (!c.isAfterLast()) {
				String urlType = c.getString(0);
				if (targetUrlType.equals(urlType)) {
					String url = c.getString(1);
					SWATLog.d(LOG_TAG, String.format("Found url '%s' for urlType '%s'", url, targetUrlType));
					return url;
				}
				c.moveToNext();
			}
		} finally {
			// Runs even on the early return, so the cursor and database are closed before the url
			// is handed back.
			c.close();
			myDB.close();
		}
		SWATLog.d(LOG_TAG, String.format("No url for urlType '%s'", storefront));
		return null;
	}

	/**
	 * Called only from synchronized methods, so it always runs under the instance lock.
	 */
	private List<String> getResultsForColumn(final String columnName) {
		SQLiteDatabase myDB = dbHelper.getReadableDatabase();
		// Distinct on a single column: two types with the same url yield one entry.
		final Cursor c = myDB.query(true, TABLE_NAME, new String[] { columnName }, null, null, null, null, "modificationDate desc", QUERY_LIMIT);
		return getResultsAsList(myDB, c);
	}
	
	/**
	 * Closes both the cursor and the database, so callers must not reuse either.
	 */
	private List<String> getResultsAsList(SQLiteDatabase myDB, final Cursor c) {
		List<String> urls;
	    try {
			c.moveToFirst();
			urls = new LinkedList<String>();
			while (!c.isAfterLast()) {
				urls.add(c.getString(0));
				c.moveToNext();
			}
			SWATLog.i(LOG_TAG, String.format("Return %d urls: %s", urls.size(), urls.toString()));
		} finally {
			c.close();
			myDB.close();
		}
		return urls;
	}
	
	/**
	 * Synchronized on the same instance as the readers, so a background write waits for any
	 * running read; each call opens and closes its own database handle.
	 */
	private synchronized void executeSQL(final String update, final Object[] bindArgs) {
		SQLiteDatabase myDB = dbHelper.getWritableDatabase();
		SWATLog.d(LOG_TAG, "Executing SQL:" + update);
		try {
			myDB.execSQL(update, bindArgs);
		} finally {
			myDB.close();
		}
	}
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
	    DatabaseHelper(final Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

	    @Override
	    public void onCreate(final SQLiteDatabase db) {
	    	// id is an integer primary key, so SQLite assigns it when an insert leaves it out, as
	    	// addUrl does.
	    	String create = String.format("create table %s (%s integer primary key, %s text, %s text, %s integer);", 
	    			TABLE_NAME, ID, COLUMN_NAME_URL_TYPE, COLUMN_NAME_URL, COLUMN_NAME_MODIFICATION_DATE);
	    	db.execSQL(create);
	    	String uniq = String.format("CREATE UNIQUE INDEX data_idx ON %s(%s);", TABLE_NAME, COLUMN_NAME_URL_TYPE);
	    	db.execSQL(uniq);
	    }

	    @Override
	    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	        SWATLog.w(LOG_TAG, "Upgrading database from version " + oldVersion 
	                + " to "
	                + newVersion + ", which will destroy all old data");
	        // All history is discarded on any upgrade.
	        db.execSQL("DROP TABLE IF EXISTS storeUrlHistory");
	        onCreate(db);
	    }
	}
	
	/**
	 * Each addUrl call creates one of these; the thread only forwards its statement to executeSQL.
	 */
	private class WebViewWarmDatabaseThread extends Thread {
		private final WebViewWarmURLHistory history;
		private final String update;
		private final Object[] bindArgs;
		
		public WebViewWarmDatabaseThread(final WebViewWarmURLHistory urlHistory, final String update,
				final Object[] bindArgs) {
			this.history = urlHistory;
			this.update = update;
			this.bindArgs = bindArgs;
		}
		
		public void run() {
			history.executeSQL(update, bindArgs);
		}
	}

}
