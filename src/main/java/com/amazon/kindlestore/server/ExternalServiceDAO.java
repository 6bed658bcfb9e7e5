package com.amazon.kindlestore.server;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.amazon.kindlestore.StorefrontContext;
import com.amazon.kindlestore.dynconfig.StoreDynamicConfig;
import com.amazon.kindlestore.herowidget.HeroWidgetException;
import com.amazon.kindlestore.navpanel.NavPanelDataEventListener;
import com.amazon.kindlestore.navpanel.NavPanelDataLoadJsonTask;
import com.amazon.kindlestore.navpanel.NavPanelRequest;
import com.amazon.kindlestore.navpanel.NavPanelResponse;
import com.amazon.kindlestore.rightpanel.RightPanelException;
import com.amazon.kindlestore.server.assemblers.AssembleNavPanelResultsTask;
import com.amazon.kindlestore.server.campaigns.AssembleCampaignDataTask;
import com.amazon.kindlestore.server.campaigns.CampaignData;
import com.amazon.kindlestore.server.campaigns.CampaignDataFetchException;
import com.amazon.kindlestore.server.campaigns.CampaignDataLoadJsonTask;
import com.amazon.kindlestore.server.exception.ExternalServiceRequestSetupException;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.dynconfig.DynamicConfig;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.DSNUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Provides an RPC interface to the campaign data exposed by the external service. A
 * background init task is started via setupBaseRequest() which initializes outbound
 * service requests. The init task retrieves the necessary cookies from the AuthTokenDAO
 * and establishes a baseRequest that is used as the prefix of outbound service requests.
 */
public class ExternalServiceDAO {

	private static final String LOG_TAG = "SWAT-ExtSvcDAO";

	private static final String METRIC_EXTERNAL_SERVICE_REQUEST_SETUP_FAIL_THREAD_INTERRUPT =
			"externalServiceRequestSetupFailDueToThreadInterrupt";
	private static final String METRIC_EXTERNAL_SERVICE_REQUEST_SETUP_FAIL_EXECUTION_EXCEPTION =
			"externalServiceRequestSetupFailDueToExecutionError";
	private static final String METRIC_EXTERNAL_SERVICE_REQUEST_SETUP_FAIL_TIMEOUT = 
			"externalServiceRequestSetupFailDueToTimeout"; 

	private static final String DEFAULT_COUNTRY_CODE = "US";
	private static final String USER_CODE = "KinStore";

	private static final String NULL_MODEL_FAILURE_MESSAGE = "Model was null throwing fetch failure exception";

	/**
	 * Maximum wait in milliseconds for a running setup task. If setup has not finished by then,
	 * the request fails with ExternalServiceRequestSetupException, and the task is not cancelled.
	 */
	private static final int SETUP_TIMEOUT = 500;

	/**
	 * methodString is sent as the "method" query value. Only NAV_PANEL is sent to the CDN endpoint
	 * through cacheableBaseRequest.
	 */
	private enum Methods {
		NAV_PANEL ("getNavPanelCampaign","getNavPanelCampaignFailed", true), 
		HERO_WIDGET ("getHeroContent","getHeroWidgetCampaignDataFailed", false),
		RIGHTPANEL ("getPanelContent", "getRightPanelContentFailed", false);
		
		private final String methodString;
		private final String failureMetricName;
		private final boolean useCdnEndpoint;

		private Methods(String methodString, String failureMetricName, boolean useCdnEndpoint) {
			this.methodString = methodString;
			this.failureMetricName = failureMetricName;
			this.useCdnEndpoint = useCdnEndpoint;
		}

		@Override
		public String toString() {
			return methodString;
		}

		public String getMetricFailureName(){
			return failureMetricName;
		}

		public boolean useCdnEndpoint() {
			return useCdnEndpoint;
		}
	}

	/**
	 * Guarded by the class lock held in getInstance.
	 */
	private static ExternalServiceDAO instance = null;

	private String deviceType = null;
	private String baseRequest;
	private String cacheableBaseRequest;
	private String cookieString;

	private final Context context;
	private final WebAppMetrics metrics;
	private final AuthTokenDAO authTokenDao;
	private final ExecutorService threadPool;
	private Future<?> initTask;

	/**
	 * Initializes an ExternalServiceDAO based on the input Context.
	 * @param context - Anchor used for retrieving auth cookies
	 */
	private ExternalServiceDAO(final Context context){
		// Only the application context is kept, so this process-wide singleton holds no Activity.
		this.context = context.getApplicationContext();
		this.metrics = WebAppMetrics.getInstance();
		// Throws ClassCastException unless the application object is a SWATApplication.
		final SWATApplication app = (SWATApplication) context.getApplicationContext();
		this.authTokenDao = app.getAuthTokenDAO();
		this.threadPool = SWATApplication.getThreadPool();
	}

	/**
	 * Use getInstance to retrieve a singleton instance of the ExternalServiceDAO.
	 * @param context
	 * @return
	 */
	public synchronized static ExternalServiceDAO getInstance(final Context context) {
		if (instance == null) {
			instance = new ExternalServiceDAO(context);
		}
		return instance;
	}
	
	/**
	 * Executes the SetUpBaseRequestTask to do initialization required for building 
	 * service requests. Depends on AuthTokenDAO to get tokenized data for use in setting
	 * up base request. Waits for any running instance of the task before starting a new one.
	 */
	public synchronized void setupBaseRequest(){
		SWATLog.i(LOG_TAG, "Setting up base request...");
		try {
			waitForCurrentInitTask();
		} catch (final ExternalServiceRequestSetupException e) {
			// The earlier setup's failure is already logged and counted; this setup starts afresh.
		}
		initTask = threadPool.submit(new SetUpBaseRequestTask());
	}

	/**
	 * Waits for the current SetUpBaseRequestTask to finish so we don't try to run the 
	 * initialization more than once at a time.
	 */
	private synchronized void waitForCurrentInitTask() {
		if (initTask != null) {
			try {
				// A failure thrown inside SetUpBaseRequestTask, such as an unregistered device,
				// arrives here wrapped in ExecutionException.
				initTask.get(SETUP_TIMEOUT, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				SWATLog.e(LOG_TAG, "Thread interrupted exception", e);
				metrics.incrementMetricCounter(LOG_TAG,METRIC_EXTERNAL_SERVICE_REQUEST_SETUP_FAIL_THREAD_INTERRUPT);
				throw new ExternalServiceRequestSetupException(LOG_TAG, e);
			} catch (ExecutionException e) {
				SWATLog.e(LOG_TAG, "Execution exception", e);
				metrics.incrementMetricCounter(LOG_TAG,METRIC_EXTERNAL_SERVICE_REQUEST_SETUP_FAIL_EXECUTION_EXCEPTION);
				throw new ExternalServiceRequestSetupException(LOG_TAG, e);
			}catch (TimeoutException e){
				SWATLog.e(LOG_TAG, "Service request timeout exception",e);
				metrics.incrementMetricCounter(LOG_TAG, METRIC_EXTERNAL_SERVICE_REQUEST_SETUP_FAIL_TIMEOUT);
				throw new ExternalServiceRequestSetupException(LOG_TAG, e);
			}
			finally {
				// The task is cleared even on failure or timeout, so its outcome is reported only
				// once. Later requests do not wait again until setupBaseRequest runs again. After
				// a timeout the task can still be running and writing fields.
				initTask = null;
			}
		}
	}

	/**
	 * Retrieves the NavPanel Campaign Data from the server. This is a blocking RPC method that should
	 * not be called from the main thread. Passes null for the store types and locales.
	 * To find a sample of how this method is used please refer to getNavPanelCampaignDataEvents
	 * 
	 * @param slotName
	 * [required] The slot to fetch data for
	 * @return A model of data
	 * @throws NavPanelDataFetchException - Signals the fetch failed to succeed
	 */
	public NavPanelResponse getNavPanelCampaignData(final String slotName) throws NavPanelDataFetchException {
		return getNavPanelCampaignData(slotName, null, null);
	}

	/**
	 * Retrieves the NavPanel Campaign Data from the server. This is a blocking RPC method that should
	 * not be called from the main thread.
	 * If any of the store types or locales are null they are not added as part of the request
	 * To find a sample of how this method is used please refer to getNavPanelCampaignDataEvents
	 * 
	 * @param slotName
	 * [required] The slot to fetch data for
	 * @return A model of data
	 * @throws NavPanelDataFetchException - Signals the fetch failed to succeed
	 */
	public NavPanelResponse getNavPanelCampaignData(final String slotName, StorefrontContext[] storeTypes, Locale[] locale) throws NavPanelDataFetchException {
		// The fetch runs on the calling thread and does network I/O, so calls from the main looper
		// are rejected.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}

		SWATLog.i(LOG_TAG, "Fetching nav campaign data from the server...");
		final Map<String,String> params = new HashMap<String,String>();
		params.put("slotName", slotName);
		params.put("eid", DSNUtils.encryptDSN(Build.SERIAL));

		// This can throw the unchecked ExternalServiceRequestSetupException while it waits for
		// setup.
		final StringBuilder requestBuilder = new StringBuilder(generateBaseRequestString(Methods.NAV_PANEL, params));

		// Null arrays are left out. An empty array still appends "&" with no parameter after it.
		if (storeTypes != null) {
			requestBuilder.append("&").append(getUrlSafeArrayString("storeType", storeTypes));
		}

		if (locale != null) {
			requestBuilder.append("&").append(getUrlSafeArrayString("locale", locale));
		}
		
		final NavPanelDataLoadJsonTask loadJsonTask = 
				new NavPanelDataLoadJsonTask(context, requestBuilder.toString(),LOG_TAG, new AssembleNavPanelResultsTask());
		// run() is called directly, so the fetch blocks this thread until the model is assembled.
		loadJsonTask.run();

		final NavPanelResponse model = loadJsonTask.getAssembledModel();

		// A null model and an error model both count toward the NAV_PANEL failure metric and both
		// throw.
		if (model == null)  {
			SWATLog.e(LOG_TAG, NULL_MODEL_FAILURE_MESSAGE);
			metrics.incrementMetricCounter(LOG_TAG,Methods.NAV_PANEL.getMetricFailureName());
			throw new NavPanelDataFetchException(NULL_MODEL_FAILURE_MESSAGE);
		}
		else if(model.hasError()){
			SWATLog.e(LOG_TAG,model.getErrorMessage());
			metrics.incrementMetricCounter(LOG_TAG,Methods.NAV_PANEL.getMetricFailureName());
			throw new NavPanelDataFetchException(model.getErrorMessage());
		}
		
		return model;		
	}

	public CampaignData getHeroWidgetCampaignData(StorefrontContext storeType) throws HeroWidgetException {
		// The catch (Exception) below also catches runtime exceptions, such as the main-thread
		// check or a null storeType. It turns them into HeroWidgetException.
		try {
			final HashMap<String,String> params = new HashMap<String,String>();

			params.put("storeType", storeType.getValue());
			return getCampaignData(Methods.HERO_WIDGET, params);
		} catch (CampaignDataFetchException e) {
			throw new HeroWidgetException("Error fetching campaign data. Error msg : " + e.getMessage() );
		} catch (Exception e) {
			throw new HeroWidgetException("Unknown error occured during campaign data fetch. Error msg : " + e.getMessage() );
		} 
	}

	/**
	 * A null params map fails inside request building and is reported as RightPanelException.
	 */
	public CampaignData getRightPanelCampaignData(Map<String,String> params) throws RightPanelException{
		try{
			return getCampaignData(Methods.RIGHTPANEL, params);
		} catch (CampaignDataFetchException e){
			throw new RightPanelException("Error fetching campaign data. Error msg : " + e.getMessage() );
		} catch (Exception e){
			throw new RightPanelException("Unknown error occured during campaign data fetch. Error msg : " + e.getMessage());
		}
	}
	/**
	 * Retrieves the campaign data for the given method from the server. This is a blocking RPC method that should
	 * not be called from the main thread. This method delegates the call to the generateBaseRequestString
	 * using the Map<String, String> provided as the paramaters
	 * 
	 * @return A model of data.
	 * @throws CampaignDataFetchException - Signals the fetch failed to succeed
	 */
	public CampaignData getCampaignData(Methods method, Map<String,String> params) throws CampaignDataFetchException {

		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new NetworkOnMainThreadException();
		}

		SWATLog.i(LOG_TAG, "Fetching campaign data for " + method.toString() + " from the server...");
		// Callers such as the hero widget do not set up the base request themselves.
		if (baseRequest == null) {
			setupBaseRequest();
		}
		final String requestUrl = generateBaseRequestString(method, params);
		SWATLog.i(LOG_TAG,"Request URL constructed : " + requestUrl );
		final CampaignDataLoadJsonTask loadJsonTask = 
			new CampaignDataLoadJsonTask(context, requestUrl, LOG_TAG, new AssembleCampaignDataTask());
		// Runs synchronously on the caller's thread, like the nav panel fetch.
		loadJsonTask.run();
		final CampaignData model = loadJsonTask.getAssembledModel();

		if (model == null) {
			SWATLog.e(LOG_TAG, NULL_MODEL_FAILURE_MESSAGE);
			metrics.incrementMetricCounter(LOG_TAG,method.getMetricFailureName());
			throw new CampaignDataFetchException(NULL_MODEL_FAILURE_MESSAGE);
		}
		else if(model.hasError()){
			SWATLog.e(LOG_TAG,model.getErrorMessage());
			metrics.incrementMetricCounter(LOG_TAG,method.getMetricFailureName());
			throw new CampaignDataFetchException(model.getErrorMessage());
		}
		
		return model;
	}

	/**
	 * Retrieve a future NavPanel Campaign Data model from the server. Get() operations on the resulting
	 * future will block until the campaign data is retrieved from the server.
	 * 
	 * @param slotName - the slot name to grab data for
	 * @return A future containing a Model of data
	 */
	public synchronized Future<NavPanelResponse> getNavPanelCampaignDataAsync(final String slotName){
		return getNavPanelCampaignDataAsync(slotName, null, null);
	}

	/**
	 * Retrieve a future NavPanel Campaign Data model from the server. Get() operations on the resulting
	 * future will block until the campaign data is retrieved from the server.
	 * 
	 * @param slotName - the slot name to grab data for
	 * @param storeType
	 * @param locale
	 * @return A future containing a Model of data
	 */
	public synchronized Future<NavPanelResponse> getNavPanelCampaignDataAsync(final String slotName, 
			final StorefrontContext[] storeType, final Locale[] locale){
		// The async variants only queue work on the shared pool and never block the caller.
		final NavPanelRequest serviceRequest = new NavPanelRequest(slotName, storeType, locale, this);	
		return threadPool.submit(serviceRequest);
	}

	/**
	 * Retrieve nav panel campaign data from the server in the background and pass the result to the given
	 * handler once completed. This is useful if you just want to register for the event and don't need
	 * the future reference.
	 * 
	 * @param slotName
	 * @param handler - receives the model, or null if the fetch failed
	 * @return A future of unknown type if you really need it (EG this is doing background work).
	 */
	public synchronized Future<?> getNavPanelCampaignDataEvents(final String slotName, final NavPanelDataEventListener handler){
		return getNavPanelCampaignDataEvents(slotName, null, null, handler);
	}

	public synchronized Future<?> getNavPanelCampaignDataEvents(final String slotName, final StorefrontContext[] storeType, 
			final Locale[] locales, final NavPanelDataEventListener handler){
		return threadPool.submit(
				new Runnable() {
					@Override
					public void run() {
						// Stays null unless the fetch succeeds, so the handler receives null for
						// the failures caught below.
						NavPanelResponse model = null;
						try{
							model = getNavPanelCampaignData(slotName, storeType, locales);
						}
						catch(final ExternalServiceRequestSetupException e){
							metrics.incrementMetricCounter(LOG_TAG,Methods.NAV_PANEL.getMetricFailureName());
							SWATLog.e(LOG_TAG,"Service request exception while getting nav panel campaign data", e);
						}
						catch(final NavPanelDataFetchException e){
							metrics.incrementMetricCounter(LOG_TAG,Methods.NAV_PANEL.getMetricFailureName());
							SWATLog.e(LOG_TAG,"Nav panel data fetch exception", e);
						}
						// Exceptions other than the two caught above skip the handler. They are
						// captured in the returned future instead.
						handler.onNavPanelDataEvent(model);
					}
				});
	}


	/**
	 * Retrieve a future CampaignData model from the server. Get() operations on the resulting
	 * future placed on this task will block until the campaign data is retrieved from the server.
	 * 
	 * @param storeType - the store type to grab data for
	 * @return A future containing a Model of data. The future resolves to a null value if there was an error to be handled silently 
	 */
	public synchronized Future<CampaignData> getFutureHeroWidgetCampaignData(final StorefrontContext storeType){
		return threadPool.submit(new Callable<CampaignData>(){

			@Override
			public CampaignData call() {
				// Caught failures resolve the future to null instead of throwing from get().
				CampaignData model = null;
				try{
					model = getHeroWidgetCampaignData(storeType);
				}
				catch(final ExternalServiceRequestSetupException e){
					metrics.incrementMetricCounter(LOG_TAG,Methods.HERO_WIDGET.getMetricFailureName());
					SWATLog.e(LOG_TAG,"Service request exception while getting recommendations campaign data", e);
				}
				catch(final HeroWidgetException e){
					metrics.incrementMetricCounter(LOG_TAG,Methods.HERO_WIDGET.getMetricFailureName());
					SWATLog.e(LOG_TAG,"Hero widget data fetch exception", e);
				}
				return model;
			}

		});
	}

	/**
	 * Provides the url on which requests of this type can be made. The domain and path are taken
	 * from StoreDynamicConfig, falling back to the default string resources.
	 * 
	 * @param useCdnEndpoint - use the CDN domain if one is configured
	 * @return - a String formatted url for the external service
	 */
	private String getTOSExternalServiceUrl(final boolean useCdnEndpoint){
		final DynamicConfig dynamicConfig = StoreDynamicConfig.getInstance(context);
		String domain = dynamicConfig.getValue("domain", null);
		final String path = dynamicConfig.getValue("externalServicePath", null);

		if (useCdnEndpoint) {
			// cdnDomain overrides domain only when it is configured. Otherwise the server domain,
			// or the resource default, is used for both endpoints.
			domain = dynamicConfig.getValue("cdnDomain", domain);
		}

		if(domain == null)  {
			domain = context.getString(R.string.default_domain);
		}
		if (path == null) {
			return domain + context.getString(R.string.default_external_service_path);
		}
		return domain + path;
	}

	private String getUrlSafeArrayString(final String paramName, final StorefrontContext[] arrayValuesToStringify) {
		final StringBuilder urlSafeArray = new StringBuilder();
		// The separator is empty for the first item, so there is no leading "&". {A, B} gives
		// "storeType=A&storeType=B". Values are appended as-is.
		String amp = "";

		for (StorefrontContext value: arrayValuesToStringify) {
			urlSafeArray.append(amp).append(paramName).append("=").append(value.getValue());
			amp = "&";
		}

		return urlSafeArray.toString();
	}

	private String getUrlSafeArrayString(final String paramName, final Locale[] arrayValuesToStringify) {
		final StringBuilder urlSafeArray = new StringBuilder();
		String amp = "";

		for (Locale value: arrayValuesToStringify) {
			// The Locale's toString() form is used, e.g. "en_US".
			urlSafeArray.append(amp).append(paramName).append("=").append(String.valueOf(value));
			amp = "&";
		}

		return urlSafeArray.toString();
	}

	/**
	 * Generates a base request string for a type of request.
	 * @param method - the service method to call
	 * @param params - parameters used in the specific call (EG. slotName)
	 * @return - formatted string for making a service request on the TOS external service.
	 */
	private String generateBaseRequestString(final Methods method, final Map<String, String> params){
		if(method == null) {
			SWATLog.e(LOG_TAG, "Missing method name, cannot generate request!");
			throw new ExternalServiceRequestSetupException();
		}
		// Waits for any running setup first, so the base request is read only after setup has
		// finished, failed or timed out.
		waitForCurrentInitTask();
		final StringBuilder request = new StringBuilder();

		// choose appropriate endpoint
		request.append(method.useCdnEndpoint() ? cacheableBaseRequest : baseRequest);
		request.append("&method=").append(method.toString());

		// Parameters follow HashMap iteration order, which is unspecified. Keys and values are
		// appended unencoded.
		for(final String key : params.keySet()){
			request.append("&").append(key).append("=").append(params.get(key));
		}

		return request.toString();
	}

	/**
	 * Generates a cookie string for header requests using a map of cookies as the input.
	 * @param xCookies - map of cookies associated with the request type
	 */
	private void setCookies(final Map<String,String> xCookies){
		final StringBuilder cookieBuilder = new StringBuilder();
		for(final String cookieUrl : xCookies.keySet()){
			final String cookieValue = xCookies.get(cookieUrl);
			// Keeps only the part before the first ';'. "a=1; Path=/" gives "a=1". A null value
			// throws NullPointerException.
			final String trimmedCookieValue = cookieValue.split(";", 2)[0];
			cookieBuilder.append(trimmedCookieValue).append(";");
			// Each entry therefore adds its trimmed value followed by its full value, each ending
			// in ';'.
			cookieBuilder.append(cookieValue).append(";");
		}

		this.cookieString = cookieBuilder.toString();
	}

	/**
	 * Requests the device type and x-cookies from the AuthTokenDAO providing contextual
	 * data for making service requests against the external service. This task
	 * handles setting up the baseRequest variables and the cookie string.
	 * @precondition The device is currently registered or an
	 * ExternalServiceRequestSetupException will be thrown.
	 */
	private class SetUpBaseRequestTask implements Runnable {

		@Override
		public void run() {
			// Exceptions thrown from this task reach callers only through waitForCurrentInitTask,
			// as ExecutionException.
			final boolean isRegistered = authTokenDao.isDeviceRegistered();

			if(!isRegistered){
				throw new ExternalServiceRequestSetupException("Device is currently unregistered so we cannot setup a base request");
			}

			// These fields are written on a pool thread. Readers see them through the
			// initTask.get() in waitForCurrentInitTask.
			deviceType = authTokenDao.getDeviceType();
			// A null cookie map makes setCookies throw NullPointerException after both base
			// requests have been assigned.
			final Map<String,String> xCookies = authTokenDao.getXcookies();

			final String tosServerUrl = getTOSExternalServiceUrl(false);
			final String tosCdnUrl = getTOSExternalServiceUrl(true);

			String country = authTokenDao.getCor();
			// A null or empty country of residence falls back to "US".
			if (country == null || country.isEmpty()) {
				country = DEFAULT_COUNTRY_CODE;
			}

			// One query string is shared by both endpoints, so the CDN and server requests differ
			// only in URL. For example, "?deviceType=D&userCode=KinStore&country=US".
			String queryStr = "?deviceType=" + deviceType +
					"&userCode=" + USER_CODE +
					"&country=" + country;

			baseRequest = new StringBuilder(tosServerUrl).append(queryStr).toString();
			cacheableBaseRequest = new StringBuilder(tosCdnUrl).append(queryStr).toString(); 

			setCookies(xCookies);
		}

	}
}
