/*
 * Fetches search completion suggestions for a query and search alias through one shared instance.
 * Each fetch builds a completion URL from the domain of the last created web view, runs a JSON
 * load task that assembles the reply into a list of strings, and returns that list. Callers can
 * block for the list, get a Future of it, or have a listener called from a pool thread.
 * getInstance has to run before any fetch, because the URL helper reads the client code and
 * context from the static instance.
 */
package com.amazon.kindlestore.server;

import android.content.Context;
import android.net.Uri;

import com.amazon.kindlestore.completion.CompletionEventListener;
import com.amazon.kindlestore.server.assemblers.AssembleCompletionResultsTask;
import com.amazon.kindlestore.server.assemblers.AssemblerModelTypeMismatch;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.metrics.WebAppMetrics;
import com.amazon.webapp.utils.AmazonURLUtility;
import com.amazon.webapp.webview.SWATWebView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * This class assembles the completion request and runs a task that fetches json results from the service and assembles
 * them into the completion model.
 */
public class CompletionDAO
{
    private static final String LOG_TAG = "SWAT-ComplDAO";
    private static final String MODEL_FETCH_FAILURE_METRIC = "MODEL_FETCH_FAILURE";
    private static CompletionDAO instance;
    private final ExecutorService threadPool;
    private final String clientCode;
    private final Context context;
    
    private CompletionDAO(Context context, final String clientCode)
    {
    	this.clientCode = clientCode;
    	this.context = context;
        threadPool = SWATApplication.getThreadPool();
    }

    /**
     * Only the first call's context and client code are kept; later calls return the same instance
     * and ignore their arguments.
     */
    public synchronized static CompletionDAO getInstance(Context context, final String clientCode)
    {
        if (instance == null)
        {
            instance = new CompletionDAO(context, clientCode);
        }
        return instance;
    }

    /**
     * Callable wrapper, so that the Future returned by getInlineSearchSuggestionsAsync yields the
     * assembled list or wraps a failure in an ExecutionException.
     */
    private class Request implements Callable<List<String>>
    {
        private final String query;
        private final String searchAlias;

        public Request(final String query, final String searchAlias)
        {
            this.query = query;
            this.searchAlias = searchAlias;
        }

        @Override
        public List<String> call() throws AssemblerModelTypeMismatch
        {
            SWATLog.d(LOG_TAG, "Completion request callback triggered!");
            return getInlineSearchSuggestions(query, searchAlias);
        }
    }

    /**
     * The lock covers only submitting the task; the fetch itself runs later on a pool thread,
     * outside it.
     */
    public synchronized Future<List<String>> getInlineSearchSuggestionsAsync(
        final String query,
        final String searchAlias)
    {
        final Request serviceRequest = new Request(query, searchAlias);
        return threadPool.submit(serviceRequest);
    }

    public synchronized Future<?> getInlineSearchSuggestionEvents(
        final String query,
        final String searchAlias,
        final CompletionEventListener handler)
    {
        // If the fetch throws, the listener is not called and the exception stays in the returned
        // Future.
        Future<?> task = threadPool.submit(new Runnable()
        {
            @Override
            public void run()
            {
                final List<String> model = getInlineSearchSuggestions(query, searchAlias);
                handler.onCompletionEvent(model);
            }
        });

        return task;
    }

    /**
     * This method calls the server and assembles all of the results from the server before returning Call this with caution,
     * this is a blocking call.. Failure to call this in the background could result in the application becoming unresponsive.
     * 
     * @param query the query which completions should be based on.
     * @param searchAlias the search alias to restrict results to
     */
    public List<String> getInlineSearchSuggestions(final String query, final String searchAlias)
    {
    	final CompletionLoadJsonTask serviceRequestTask = createISSDataRequest(query, searchAlias);
    	
    	// run performs the load on the calling thread, which is why this method blocks until the
    	// response has arrived.
    	serviceRequestTask.run();
    	
    	final String responseData = serviceRequestTask.getData();
    	SWATLog.d(LOG_TAG, "Received the following response from the server => " + responseData);
    	
    	List<String> model;
    	try
    	{
			model = serviceRequestTask.getAssembledModel();
		}
    	catch (ClassCastException e)
    	{
			// A ClassCastException means the assembled result was not the expected list; it is
			// counted under MODEL_FETCH_FAILURE and rethrown as AssemblerModelTypeMismatch.
			WebAppMetrics.getInstance().incrementMetricCounter(LOG_TAG, MODEL_FETCH_FAILURE_METRIC);
			throw new AssemblerModelTypeMismatch(e, LOG_TAG);
		}
    	
        SWATLog.d(LOG_TAG, "Completion model data => " + model);
        
        return model;
    }
    
    private static CompletionLoadJsonTask createISSDataRequest(final String query, final String searchAlias)
    {
    	final SWATWebView webView = SWATWebView.getLastCreatedInstance();
    	// The top-level domain of the page last started in the newest web view chooses the
    	// completion host and marketplace id; without a web view, null is passed in place of a
    	// URL.
    	final String tld = AmazonURLUtility.extractTopLevelDomain(webView != null ? webView.getLastUrlStarted() : null);
    	
    	final Uri.Builder uriBuilder = CompletionUri.createUriBuilder(tld);
        final String urlString;

        // These come after the mkt and method parameters that createUriBuilder has already
        // appended.
        uriBuilder.appendQueryParameter("q", query);

        uriBuilder.appendQueryParameter("search-alias", searchAlias);

        // This helper is static, so it reads the client code from the static instance.
        uriBuilder.appendQueryParameter("client", instance.clientCode);

        urlString = CompletionUri.uriBuilderToString(uriBuilder);
        
        final CompletionLoadJsonTask serverDataLoadTask = new CompletionLoadJsonTask(instance.context, urlString, LOG_TAG, 
        		new AssembleCompletionResultsTask());
        
        return serverDataLoadTask;
    }
}
