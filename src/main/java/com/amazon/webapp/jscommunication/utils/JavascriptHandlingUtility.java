package com.amazon.webapp.jscommunication.utils;

import android.content.Context;
import android.content.res.Resources;

import com.amazon.android.webkit.AmazonWebView;
import com.amazon.webapp.BaseWebAppActivity;
import com.amazon.webapp.SWATPrivateLog;
import com.amazon.webapp.utils.BaseExceptionHandler;
import com.amazon.webapp.utils.ExceptionHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Static helpers for loading bundled JS text and for running JS strings in an activity's web view.
 */
public class JavascriptHandlingUtility
{
    private static final String LOG_TAG = "SWAT-JSHandlingUtility";
    private static ExceptionHandler exceptionHandler;
    
    /**
     * Helper method that abstracts the need to read a raw JS file into a {@link StringBuilder}
     * out into another method. 
     * @param context Application {@link Context}
     * @param jsRawResourceId Raw JS resource identifier
     * @return String containing the contents of the raw JS resource. This method
     * won't return a null object. Returns what was read so far (possibly an empty string) on error or if the found file is empty.
     */
    public static String readRawJSResource(Context context, int jsRawResourceId)
    {
        // The handler is rebuilt from the given context on every call and kept in a static field.
        exceptionHandler = new BaseExceptionHandler(context, LOG_TAG);
        
        StringBuilder rawJSBuffer = new StringBuilder();
        // Start out by getting a handle on the Javascript resource
        BufferedReader bufferedReader = null;
        try
        {
            // A missing resource is reported, not thrown. The reader stays null and an empty
            // string is returned.
            bufferedReader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(jsRawResourceId)));
        }
        catch (Resources.NotFoundException nfe)
        {
            exceptionHandler.handleUncheckedException(nfe, "Javascript file not found exception");
        }

        // First lets take a look at reading in the JS file
        if (bufferedReader != null)
        {
            try
            {
                String line = bufferedReader.readLine();
                while (line != null)
                {
                    // readLine strips the line terminators, so a '\n' is put back after each line.
                    // A non-empty result therefore always ends in '\n'; for example, "a\r\nb"
                    // becomes "a\nb\n".
                    rawJSBuffer.append(line).append('\n');
                    line = bufferedReader.readLine();
                }
            }
            // Under all failure cases might as well just return what was read so far
            catch (IOException ioe)
            {
                // The text read before the failure is kept and returned; it is not cleared.
                exceptionHandler.handleCheckedException(ioe, "Saw IO failure, going to return JS string as is");
            }
            finally
            {
                try
                {
                    // Runs whether or not reading failed. A failure to close still returns the
                    // text already read.
                    bufferedReader.close();
                }
                catch (IOException ioe)
                {
                    exceptionHandler.handleCheckedException(ioe, "Saw IO failure, going to return JS string as is");
                }
            }
        }
        return rawJSBuffer.toString();
    }

    /**
     * Helper method that handles running javascript method names on a given webview object
     * @param webAppActivity Activity hosting webview where the JS should be invoked
     * @param javascriptString Pre-formatted statement which should be run on the given webview
     * @return True if javascript was posted to the webview, false otherwise
     */
    public static boolean injectJavascript(BaseWebAppActivity webAppActivity, final String javascriptString)
    {
        // Early out if no activity is passed in
        if (webAppActivity == null)
        {
            return false;
        }
        
        final AmazonWebView wv = webAppActivity.getActivityWebview();
        
        if (wv != null)
        {
            SWATPrivateLog.d(LOG_TAG, webAppActivity, "About to run the following JS: " + javascriptString);
            
            // Ensure that we are posting the following calls to the main thread if they are
            // not already
            webAppActivity.runOnUiThread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    // The string must be a complete statement because it runs as a "javascript:"
                    // URL. No result from the script reaches the caller.
                    wv.loadUrl("javascript:" + javascriptString);
                    
                }
            });
            
            return true;
        }
        
        return false;
    }

}
