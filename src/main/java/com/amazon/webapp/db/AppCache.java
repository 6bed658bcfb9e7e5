/*
 * Locates the SQLite database in which the WebView keeps its Application Cache, and describes how
 * to query and clear it. getInstance tries three candidate layouts in turn: stock WebKit, then
 * Chromium, then a Fire OS 4 variant of Chromium. It keeps the first layout whose database file
 * exists on disk as a process-wide singleton. Each subclass supplies the directory, file name,
 * lookup query, table list and URL normalisation for its layout, and AppCacheDAO reads these to
 * build its statements.
 */
package com.amazon.webapp.db;

import android.content.Context;

import com.amazon.webapp.SWATLog;

import java.io.File;

/**
 * Class representing the database used to store the Application Cache of the WebView.
 */
public abstract class AppCache {
    
    private static final String LOG_TAG = "SWAT-AppCache";
    
    protected final Context context;
    private static AppCache instance;
    
    private final String databaseFullPath;
    
    private AppCache(Context context) {
        // Must be assigned before the next line, because the subclass's getDatabaseFile override
        // runs inside this constructor and reads context.
        this.context = context;
        this.databaseFullPath = String.format("%s/%s", getDatabaseFile().getAbsolutePath(), getDatabaseFileName());
    }
    
    /**
     * Synchronized so that concurrent callers never probe at the same time. The application
     * context is kept rather than the caller's. If no layout matches, or context is null, instance
     * stays null and the next call probes again. Once a match is stored, it is returned on every
     * later call, whatever context is passed.
     */
    public static synchronized AppCache getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                Context appContext = context.getApplicationContext();
                AppCache cacheToReturn = getAppCache(appContext);
                if (cacheToReturn == null) {
                    SWATLog.w(LOG_TAG, "AppCache file not found!");
                } else {
                    SWATLog.d(LOG_TAG, String.format("%s file found at: %s", cacheToReturn.getClass().getSimpleName(), cacheToReturn.getDatabaseFile()));
                }
                instance = cacheToReturn;
            }
        }
        return instance;
    }

    /**
     * Removes any trailing html anchor from the queried URL.
     */
    public String cleanQueryUrl (String unAmazonfiedUrl) {
        return unAmazonfiedUrl.replaceFirst("#.*\\Z", "");
    }

    public abstract String getQuery();
    
    public String getDatabaseFullPath() {
        return this.databaseFullPath;
    }
    
    public abstract String[] getTables();

    public abstract File getDatabaseFile();
    
    public abstract String getDatabaseFileName();
    
    public boolean databaseFileExists() {
        File resultFile = new File(databaseFullPath);
        return resultFile.exists();
    }
    
    /**
     * Order matters: the first layout whose file exists wins, so if the stock WebKit file exists
     * it is chosen even when other layouts' files are present. Returns null when none exist.
     */
    private static AppCache getAppCache(Context context) {
        AppCache appCache = new AppCacheStockWebkit(context);

        if (!tryAppCache(appCache)) {
            appCache = new AppCacheChromium(context);
            if (!tryAppCache(appCache)) {
                appCache = new AppCacheFireOS4(context);
                if (!tryAppCache(appCache)) {
                    return null;
                }

            }
        }
        return appCache;
    }
    
    private static boolean tryAppCache(AppCache appCache) {
        if (!appCache.databaseFileExists()) {
            SWATLog.w(LOG_TAG, "AppCache file not found at " + appCache.getDatabaseFullPath());
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Reuses the Chromium query, tables, file name and URL handling, and only moves the database
     * into the app's private "webview" directory.
     */
    private static class AppCacheFireOS4 extends AppCacheChromium {

        public AppCacheFireOS4(Context context) {
            super(context);
        }

        @Override
        public File getDatabaseFile() {
            if (databasePath == null) {
                databasePath = this.context.getDir("webview", Context.MODE_PRIVATE);
            }
            return databasePath;
        }

        @Override
        public String getDatabaseFileName() {
            return "Application Cache/Index";
        }

    }
    private static class AppCacheChromium extends AppCache {
        /**
         * AppCacheDAO.clearCache empties these tables in this order.
         */
        private static final String[] CHROMIUM_TABLES = { "Caches", "Entries", "Groups" };
        /**
         * Filled lazily by getDatabaseFile; AppCacheFireOS4 stores its own path here.
         */
        protected File databasePath;

        private AppCacheChromium(Context context) {
            super(context);
        }

        /**
         * Adds "www." after the scheme if the URL does not contain it.
         */
        @Override
        public String cleanQueryUrl (String unDotwwwedUrl) {
            String dotwwwedUrl = super.cleanQueryUrl(unDotwwwedUrl);
            if (!dotwwwedUrl.contains("www.")) {
                dotwwwedUrl = dotwwwedUrl.replaceFirst("://", "://www.");
            }
            return dotwwwedUrl;
        }

        @Override
        public String getQuery() {
            // LIMIT 1 keeps the result to zero or one row, which AppCacheDAO.isDownloaded relies
            // on when it tests for a count of exactly one.
            return "SELECT 1 FROM Entries WHERE url=? LIMIT 1;";
        }

        @Override
        public String[] getTables() {
            return CHROMIUM_TABLES;
        }

        @Override
        public File getDatabaseFile() {
            if (databasePath == null) {
                File awData = this.context.getDir("amazon_webview", Context.MODE_PRIVATE);
                databasePath = new File(awData, "amazon_webview");
            }
            return databasePath;
        }

        @Override
        public String getDatabaseFileName() {
            return "Application Cache/Index";
        }

    }
    
    private static class AppCacheStockWebkit extends AppCache {
        private static final String[] WEBKIT_TABLES = { "CacheResourceData", "CacheResources", "CacheEntries", "CacheGroups", "Caches" };
        private File databasePath;
        
        private AppCacheStockWebkit(Context context) {
            super(context);
        }
        
        @Override
        public String cleanQueryUrl (String unDotwwwedUrl) {
            String dotwwwedUrl = super.cleanQueryUrl(unDotwwwedUrl);
            return dotwwwedUrl;
        }
        
        @Override
        public String getQuery() {
            return "SELECT 1 FROM CacheResources WHERE url=? LIMIT 1;";
        }
        
        @Override
        public String[] getTables() {
            return WEBKIT_TABLES;
        }
        
        @Override
        public File getDatabaseFile() {
            if (databasePath == null) {
                databasePath = this.context.getFilesDir();
            }
            return databasePath;
        }
        
        @Override
        public String getDatabaseFileName() {
            return "ApplicationCache.db";
        }
    }
}
