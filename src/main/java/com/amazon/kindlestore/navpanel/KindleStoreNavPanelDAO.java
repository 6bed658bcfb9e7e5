package com.amazon.kindlestore.navpanel;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.kindlestore.server.ExternalServiceDAO;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.fs.FileSystemDAO;
import com.amazon.webapp.jscommunication.utils.JavascriptHandlingUtility;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.JacksonUtil;
import com.amazon.webapp.utils.exception.NavPanelBuilderException;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * This class is responsible for making a call to an ExternalServiceDAO to pull the data for left panel. 
 * It stores a back up data on a disk from the most recent pull from a service and if the subsequent calls to a 
 * service fail, the cached object is returned to a caller. If no cached data/back up file exists, it reads
 * in the initialnavigationdata raw resource provided in the project.
 */
public class KindleStoreNavPanelDAO {

    private static final String LOG_TAG = "SWAT-KS-NavPanelDAO";
    private static final String NAV_PANEL_NETWORK_DATA_FETCH_FAILED_METRIC_NAME = "NavPanelNetworkDataFetchFailed";
    private static final String NAV_PANEL_BACKUP_DATA_FETCH_FAILED_METRIC_NAME = "NavPanelBackupDataFetchFailed";
    private static final String NAV_PANEL_DATA_FETCH_FAILED_METRIC_NAME = "NavPanelDataFetchFailed";
    public static final String NAV_PANEL_SLOT = "left-1";
    /**
     * Instance field rather than a static constant because the file name comes from a string
     * resource, which needs a Context to resolve.
     */
    private final String NAV_PANEL_BACKUP_DATA_FILENAME;
    private static final String NAV_PANEL_LOCAL_PREFS = "LocalNavJSON";
    private static final String NAV_PANEL_HASH_KEY = "NavPanelHash";
    private static final String NAV_PANEL_HASH_KEY_NEW = "NavPanelHashNew";
    private final ExternalServiceDAO externalServiceDAO;
    private final FileSystemDAO fileSystemDAO;
    /**
     * Captured once at construction. The locale suffix mixed into the stored hash stays fixed for
     * the life of the singleton, even if the default locale changes later.
     */
    private final Locale currentLocale;
    private final SharedPreferences prefs;
    private final Context context;
	private static KindleStoreNavPanelDAO instance = null;

    private KindleStoreNavPanelDAO(Context context) {
        this.context = context;
        this.externalServiceDAO = ExternalServiceDAO.getInstance(context);
        this.fileSystemDAO = FileSystemDAO.getInstance(context);
        NAV_PANEL_BACKUP_DATA_FILENAME = this.context.getString(R.string.nav_panel_backup_data_file);
        prefs = this.context.getSharedPreferences(NAV_PANEL_LOCAL_PREFS, Context.MODE_PRIVATE);
        currentLocale = Locale.getDefault();
    }
    
	/**
     * Returns the shared instance, creating it on first use.
     * @return KindleStoreNavPanelDAO.
     */
    public static synchronized KindleStoreNavPanelDAO getInstance(Context context){
        if(instance == null){
        	instance = new  KindleStoreNavPanelDAO(context);
        }
		return instance;
    }

    /**
     * First a network call is made through the ExternalServiceDAO.
     * Second stored caches file(pulled most recent from a datasource) is read.
     * Third the initialnavigationdata raw resource is read
     * @return NavPanelResponse.
     */
    public NavPanelResponse fetchNavPanelData() {
        // do the network request asynchronously
        Future<NavPanelResponse> networkCall = externalServiceDAO.getNavPanelCampaignDataAsync(NAV_PANEL_SLOT);
        
        // This will block
        NavPanelResponse networkResponse = null;
        // Blocks the calling thread until the network future completes. Either failure leaves
        // networkResponse null, which sends handleServerModel to the disk or raw resource
        // fallback. Only an ExecutionException is counted in the network failure metric; an
        // interrupt is only logged.
        try {
            networkResponse = networkCall.get();
        } catch (InterruptedException ie) {
            SWATLog.e(LOG_TAG, "Network call was interrupted", ie);
        } catch (ExecutionException ee) {
        	WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, NAV_PANEL_NETWORK_DATA_FETCH_FAILED_METRIC_NAME);
            SWATLog.e(LOG_TAG, "Execution exception during network call", ee);
        }
        return handleServerModel(networkResponse);
    }

    /**This will make an asynchronous call to service with the provided callback and with the SWAT context thread
     * @param callback The NavPanelDataEventListener who will be notified when the call loads or fails.
     */
    public void fetchNavPanelDataEvents(NavPanelDataEventListener callback) {
        // The handler sends the service result through handleServerModel, so a null result gets
        // the same backup fallback as the blocking path.
        NavPanelDataEventHandler eventHandler = new NavPanelDataEventHandler(callback);
        externalServiceDAO.getNavPanelCampaignDataEvents(NAV_PANEL_SLOT, eventHandler);
    }

    /**
     * Loads the locally stored nav panel data and passes it to the provided callback.
     * @param callback The NavPanelDataEventListener who will be notified with the loaded data; must not be null.
     */
    public void fetchLocalNavPanelDataEvents(NavPanelDataEventListener callback) {
        // Rejected up front because the loaded data is delivered synchronously to the callback on
        // this thread.
        if(callback == null ){
            throw new IllegalArgumentException();
        }
        NavPanelResponse navPanelData = fetchBackupData();
        callback.onNavPanelDataEvent(navPanelData);
    }

    /**This will make an asynchronous call to service with the provided callback and with the SWAT context thread
     * @param callback The NavPanelDataEventListener who will be notified when the call loads or fails.
     * @param types The StorefrontContexts to retrieve NavPanelGroups for.
     */
    public void fetchNavPanelDataEvents(NavPanelDataEventListener callback, StorefrontContext[] types ) { 
        NavPanelDataEventHandler eventHandler = new NavPanelDataEventHandler(callback);
        externalServiceDAO.getNavPanelCampaignDataEvents(NAV_PANEL_SLOT, types, null, eventHandler);
    }

    /**
     * This method saves NavPanelResponse data to the disk to recall as backup if available when a new fetchNavPanelDataEvents/fetchNavPanelData is called.
     * @param navPanelData A valid NavPanelResponse data to be cached to a filesystem.
     * @return true if the data was saved
     */
    public boolean saveBackupData(NavPanelResponse navPanelData) {
    	
		if (navPanelData == null) {
            SWATLog.e(LOG_TAG, "Passed in null data to save");
        } else {
        	String navPanelJSON = JacksonUtil.writeObjectToJsonString(navPanelData);
            // On a successful write, store a hash of the data combined with the current locale
        	if (fileSystemDAO.save(NAV_PANEL_BACKUP_DATA_FILENAME, navPanelJSON)) {
        		// The locale is appended only for hashing; the file holds the plain JSON. For
        		// example, JSON "{...}" saved under en_US hashes the string "{...}en_US".
        		navPanelJSON += currentLocale.toString();
        		SharedPreferences.Editor editor = prefs.edit();
        		editor.putInt(NAV_PANEL_HASH_KEY_NEW, navPanelJSON.hashCode());
                editor.apply();
                return true;                
            }
        }
		return false;
    }

    /**
     * Fetch data from a back up file. If no file exists, fetch data from the raw js resource
     *
     * @return NavPanelResponse object
     */
    private NavPanelResponse fetchBackupData() {    	
    	// Fallback order is backup file, then raw resource. A missing file, a read error or a
    	// parse error all fall through to the raw resource.
    	String backupFileData = null;
    	if(fileSystemDAO.exists(NAV_PANEL_BACKUP_DATA_FILENAME)){
    		try{
    			backupFileData = fileSystemDAO.load(NAV_PANEL_BACKUP_DATA_FILENAME);
    		} catch (IOException ie){
    			SWATLog.e(LOG_TAG, "Error while loading data from file", ie);
    		}
    	} else {
    		SWATLog.w(LOG_TAG, "Backup file not found. This usually happens on first run/cold start.");
    	}
    	
    	if (backupFileData != null) {
    		String backupFileDataWithLocale = backupFileData + currentLocale.toString();
    		if ((!prefs.contains(NAV_PANEL_HASH_KEY)) || (backupFileDataWithLocale.hashCode() != prefs.getInt(NAV_PANEL_HASH_KEY, -1))) {
    			SWATLog.i(LOG_TAG, "Loading back up data file for left panel");
        		try {
        	    	return JacksonUtil.readValue(backupFileData, NavPanelResponse.class);
        	    } catch (IOException e) {
        	        SWATLog.e(LOG_TAG, "Parse error while converting backup file data to a json object", e);
        	    }
    		} else {
    			return null;
    		}
        }

    	SWATLog.w(LOG_TAG, "Loading JSON data from a backup file failed. Attempting to load initial data");
    	// Deleted before loading the raw resource, so an unreadable or unparsable file is not read
    	// again on the next call.
    	fileSystemDAO.delete(NAV_PANEL_BACKUP_DATA_FILENAME);
        //Load data from the initialnavigationdata raw resource
        NavPanelResponse navPanelResponse = null;
        // Counted whenever this path runs, including the first run when no backup file exists yet.
        WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, NAV_PANEL_BACKUP_DATA_FETCH_FAILED_METRIC_NAME);
        try {
			navPanelResponse = fetchInitialData();
		} catch (NavPanelBuilderException e){
			SWATLog.e(LOG_TAG, "Couldn't build the hardcoded left panel data!");
			WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, NAV_PANEL_DATA_FETCH_FAILED_METRIC_NAME);
		}
        // Null only when the raw resource also fails to parse.
        return navPanelResponse;
    }

    /**
     * The network call has been completed, or has failed so we need to return something to the UI. We
     * return data from a network request, if it exists, otherwise we fallback to the back up data
     * persisted on disk.
     *
     * @param networkResponse The response from the network request. This is returned if there were no errors.
     * @return may be null if both network request and back up file loading fails
     */
    private NavPanelResponse handleServerModel(NavPanelResponse networkResponse) {
        // Any non-null response is returned as is, even one with no data map.
        NavPanelResponse navPanelResponse = networkResponse;
        if (navPanelResponse == null) {
            SWATLog.w(LOG_TAG, "Loading JSON data from a service failed. Attempting to load from a backup data");
            navPanelResponse = fetchBackupData();
        }
        return navPanelResponse;
    }

    /**
     * Default datasource for Left Panel.
     * @return NavPanelResponse
     * @throws NavPanelBuilderException 
     */
    private NavPanelResponse fetchInitialData() throws NavPanelBuilderException {
        String initialJSONData = JavascriptHandlingUtility.readRawJSResource(context, R.raw.initialnavigationdata);
        if (initialJSONData == null) {
            SWATLog.e(LOG_TAG, "Error fetching intial data");            
        }
        try {
        	// A parse failure becomes NavPanelBuilderException, so fetchBackupData can count it
        	// and return null.
        	return JacksonUtil.readValue(initialJSONData, NavPanelResponse.class);
        } catch (IOException e) {
            SWATLog.e(LOG_TAG, "Error while converting file data to a json object", e);
            throw new NavPanelBuilderException("Could not get static data to load default panel");
        }
    }
    
	public void deleteBackupData() {
		context.deleteFile(NAV_PANEL_BACKUP_DATA_FILENAME);
	}

    /**
	 * Private class needed to interface with ExternalServiceDAO
	 */
	private class NavPanelDataEventHandler implements NavPanelDataEventListener {

		private final NavPanelDataEventListener listener;

		public NavPanelDataEventHandler(NavPanelDataEventListener listener) {
			this.listener = listener;
		}

		@Override
		public void onNavPanelDataEvent(NavPanelResponse model) {
		    NavPanelResponse navPanelData= handleServerModel(model);
			// A null listener is allowed; the fallback loading still runs, including its file
			// delete and metric side effects.
			if (listener != null) {
				listener.onNavPanelDataEvent(navPanelData);
			}
		}

	}
}
