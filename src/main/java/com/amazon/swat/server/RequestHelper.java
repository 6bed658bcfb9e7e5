package com.amazon.swat.server;

import android.content.Context;

import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.VersionResolver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
	private static final int CONNECTION_TIMEOUT = 2500; //ms
	private static final int MIN_ACCEPTABLE_HTTP_STATUS_CODE = 304; //Status codes above this value are treated as a failed request
	
	private static final String METRIC_SERVICE_REQUEST_FAIL_TIMEOUT = "serviceRequestFailDueToTimeout";
	private static final String METRIC_SERVICE_REQUEST_FAIL = "serviceRequestFail";
	private static final String METRIC_SERVICE_RESPONSE_PARSE_FAIL = "serviceResponseParseFail"; 

	public static HttpURLConnection makeGetRequest(Context context, URL requestUrl, String cookies, String deviceType, String logTag) {
		HttpURLConnection urlConnection = null;

		SWATLog.d(logTag, "Making the following request => " + requestUrl.toString());

		try {		
			// This is a process-wide system property, so it affects every HttpURLConnection in the
			// process. It is set again on every call.
			System.setProperty("http.keepAlive", "false");

			urlConnection = (HttpURLConnection)requestUrl.openConnection();

			if (cookies != null) {
				urlConnection.setRequestProperty("Cookie", cookies);
			}

			urlConnection.setRequestProperty("User-Agent", getDefaultUserAgentString(deviceType, context));
			urlConnection.setReadTimeout(CONNECTION_TIMEOUT);
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);

			// Reading the response code sends the request. On an error status the connection is
			// still returned to the caller.
			if (urlConnection.getResponseCode() > MIN_ACCEPTABLE_HTTP_STATUS_CODE) {
				WebAppMetrics.getInstance().incrementMetricCounter(logTag, METRIC_SERVICE_REQUEST_FAIL);
				SWATLog.e(logTag, "Received the following error response =>" + urlConnection.getResponseCode());
			}				
		} catch (SocketTimeoutException ste) {
			WebAppMetrics.getInstance().incrementMetricCounter(logTag, METRIC_SERVICE_REQUEST_FAIL_TIMEOUT);
			SWATLog.e(logTag, "Timed out trying to connect to the server");
		} catch (IOException ioe) {
			WebAppMetrics.getInstance().incrementMetricCounter(logTag, METRIC_SERVICE_REQUEST_FAIL);
			SWATLog.e(logTag, "Unable to connect to the server");
		}

		// Null only if openConnection itself threw. After a timeout or error status, the
		// connection is returned anyway.
		return urlConnection;
	}

	/**
	 * Always disconnects the connection, so it cannot be read twice.
	 */
	public static String parseResponseDataStream(HttpURLConnection openConnection, String logTag) {
		String result = null;

		if (openConnection != null) {
			BufferedReader responseReader = null;
			try {
				InputStream rawResponseStream;
				try {
					rawResponseStream = openConnection.getInputStream();
				} catch (IOException ie) {
					WebAppMetrics.getInstance().incrementMetricCounter(logTag, METRIC_SERVICE_RESPONSE_PARSE_FAIL);
					SWATLog.e(logTag, "Can't stream response from connection");
					return result;
				}

				responseReader = new BufferedReader(new InputStreamReader(rawResponseStream));
				StringBuilder responseData = new StringBuilder();

				String line;
				try {
					// readLine drops line terminators, so the lines are joined without newlines.
					while ((line = responseReader.readLine()) != null) {
						responseData.append(line);
					}
				} catch (IOException e) {
					WebAppMetrics.getInstance().incrementMetricCounter(logTag, METRIC_SERVICE_RESPONSE_PARSE_FAIL);
					SWATLog.e(logTag, "Unable to parse response from server!");
					// A body cut short is no response.
					return result;
				}		
				result = responseData.toString();			
			}
			finally {
				IOUtils.closeQuietly(responseReader);
				openConnection.disconnect();
			}
		}
		return result;
	}

	public static JSONObject parseResponseDataStreamJSON(HttpURLConnection openConnection, String logTag) {
		JSONObject result = null;
		String resultData = parseResponseDataStream(openConnection, logTag);

		if (resultData != null) {
			try {
				result = new JSONObject(resultData);
			} catch (JSONException je) {
				WebAppMetrics.getInstance().incrementMetricCounter(logTag, METRIC_SERVICE_RESPONSE_PARSE_FAIL);
				SWATLog.e(logTag, "Unable to translate response from server into JSON! Returning raw string");
			}
		}					

		return result;
	}

	public static String getDefaultUserAgentString(String deviceType, Context context) {
		// For example, deviceType "X" and version "1.2" give "Kindle/X SWAT-1.2 ", with a trailing
		// space.
		return String.format("Kindle/%s SWAT-%s ", deviceType, VersionResolver.getVersionName(context));
	}
	
	
	/**
	 * This is the main method for reading html from the server.  It makes an HTTP GET to the server, and returns the raw HTML.
	 * It takes a parameter indicating whether the additional X-Cookie headers are required.
	 * 
	 * The method returns the HTML contents (in HTTPContent), or NULL if there was a problem.  Note, it is valid for the return 
	 * body to be empty, this is a successful condition.  The HTTPContent object contains the final URL used.
	 */
	public static HTTPContent getRawHTTPResponse(Context context, String url, boolean xCookiesRequired, String logTag) {
		// A new client is made for each call, and its connection manager is shut down in finally,
		// so no connections are reused across calls.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		final HTTPContent returnResponse = new HTTPContent();
		
		// always set the first one, so even if something will go wrong, we still have the last good one.
		returnResponse.setFinalUrl(url); 
		
		//this allows us to capture the url if we redirect.
		httpClient.setRedirectHandler(new DefaultRedirectHandler() {

			@Override
			public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
				boolean redirected = super.isRedirectRequested(response, context);
				// Only the first Location header is used. finalUrl is updated even when the
				// redirect is not followed.
				if (response.getHeaders("location").length > 0) {
					Header h = response.getHeaders("location")[0];
					SWATLog.d(logTag, String.format("%s:%s Redirecting to: '%s'", response.getStatusLine(), redirected ? "" : "NOT", h.getValue()));
					returnResponse.setFinalUrl(h.getValue()); // update the response url, if we've changed it in a redirect.
				}
				return redirected;
			}

			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
				return super.getLocationURI(response, context);
			}
		}); 
		
		//configure our request.
		AuthTokenDAO authTokenDao = ((SWATApplication)context.getApplicationContext()).getAuthTokenDAO();
		// Each x-cookie value becomes its own Cookie header. The map keys are not sent.
		if (xCookiesRequired) {
			// If this is required, get the x-cookies from the auth token DAO, and add them to the header.
			Map<String,String> xCookies = authTokenDao.getXcookies();
			for (String key : xCookies.keySet()) {
				String value = xCookies.get(key);
				httpGet.addHeader("Cookie", value);
			}
		}
		// setHeader replaces any User-Agent, whereas the cookies above were added as separate
		// headers.
		httpGet.setHeader("User-Agent", getDefaultUserAgentString(authTokenDao.getDeviceType(), context));
		// Sends only the language, such as "en", with no region.
		httpGet.addHeader("Accept-Language", Locale.getDefault().getLanguage());		
		
		// Make the HTTP request, and tidy up
		try {
			
			SWATLog.d(logTag, "Attempting to fetch url "+url);
			// Only header names are logged so cookie values stay out of the logs
			List<String> headerNames = new ArrayList<String>();
			for (Header header : httpGet.getAllHeaders()) {
				headerNames.add(header.getName());
			}
			SWATLog.v(logTag, "Headers:" + headerNames);
			
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The body is kept whatever the status code, so error pages are returned as successful
			// content. A response without a body, such as 204, has empty content.
			String content = entity == null ? "" : EntityUtils.toString(entity);
			returnResponse.setContent(content);
		} catch (ClientProtocolException e) {
			SWATLog.e(logTag, "exception fetching " + url, e);
			return null;
		} catch (ParseException e) {
			SWATLog.e(logTag, "exception fetching " + url, e);
			return null;
		} catch (IOException e) {
			SWATLog.e(logTag, "exception fetching " + url, e);
			return null;
		} finally {
			if (null != httpClient.getConnectionManager()) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return returnResponse;
	}
	
	/**
	 * The setters are private, so only getRawHTTPResponse fills these fields.
	 */
	public static class HTTPContent {
		private String body;
		private String finalUrl;
		
		public String getBody() {
			return body;
		}

		public String getFinalUrl() {
			return finalUrl;
		}

		private void setContent(String content) {
			this.body = content;
		}

	 
		private void setFinalUrl(String finalUrl) {
			this.finalUrl = finalUrl;
		}
		
	
	}
}
