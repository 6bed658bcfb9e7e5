package com.amazon.webapp.cms;

import android.content.Context;
import android.net.Uri;

import com.amazon.kindle.cms.api.Callback;
import com.amazon.kindle.cms.api.VerbExtrasInterface;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.compatibility.cms.CMSLifecycleManagers;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides the callback functionality to hook into the Android version of CMS
 * Delegates work to registered workers based on the library they are handling work for.
 *
 */
public class CMSHandler{

    private static final String LOG_TAG = "SWAT-CMSHandler";

    /**
     * Holds one worker per library URI. A later registration for the same URI replaces the earlier
     * one.
     */
    private final Map<Uri, CMSWorker> workerDB;
    private final Context context;

    /**
     * Lazily created singleton. The context from the first getInstance call is kept for every
     * later call.
     */
    private static CMSHandler instance;

    /**
     * Return a singleton instance of CMSHandler
     * @param context the context to create with
     * @return the singleton instance of CMSHandler
     */
    public static  synchronized CMSHandler getInstance(final Context context) {
        if (instance == null) {
            instance = new CMSHandler(context);
        }
        return instance;
    }

    private CMSHandler(final Context context) {
        SWATLog.i(LOG_TAG, "Initializing CMS Callback Handler");
        this.context = context;
        workerDB = new HashMap<Uri, CMSWorker>();
    }

    /**
     * When CMS needs a callback object to register for a given source, it calls this to
     * get the callback handler specific to this namespace.
     *
     * @return the CMSCallback for this namespace
     */
    public CMSCallback getCallbackForCMS() {
        // A new callback object is created on each call, but all of them share this handler's
        // workerDB. Workers registered later still receive verbs.
        return new CMSCallback() {
            @Override
            public Callback.Result execute(
                    final Uri sourceId,
                    final Uri libraryId,
                    final String itemId,
                    final String verb,
                    final VerbExtrasInterface verbExtras) {
                SWATLog.d(LOG_TAG, "Received a trigger from CMS for sourceUri : " + sourceId + " and libraryUri : "
                        + (libraryId != null ? libraryId.getPath() : null) + ", dispatching...");

                // The worker is chosen by library only. sourceId is passed through but plays no
                // part in the choice.
                if (libraryId != null) {
                    final CMSWorker worker = workerDB.get(libraryId);
                    if (worker != null) {
                        return worker.handleCMSVerb(sourceId, libraryId,
                                itemId, verb, verbExtras);
                    }
                    SWATLog.w(LOG_TAG, "Could not find worker for CMS callback, ignoring trigger");
                }

                SWATLog.w(LOG_TAG, String.format(
                        "CMS Callback was not handled! " +
                        "No handler found for verb => %s with library => %s",
                        verb,
                        libraryId != null ? libraryId.toString() : "NULL STRING"));

                // A null library and an unregistered library both end here as Failure. This
                // differs from the NotImplemented a worker returns for a verb it does not support.
                return Callback.Result.Failure;

            }

            @Override
            public void sync(final Uri sourceUri) {
                CMSLifecycleManagers.getInstance(CMSHandler.this.context).onCMSSyncRequest(sourceUri);
            }
        };
    }

    /**
     * Registers a worker to handle work for a specific library in a source, and not the entire source
     * @param worker the {@link CMSWorker} specific to a library to handle CMS verb triggers for
     */
    public void registerHandler(final CMSWorker worker) {
        // A null array registers the worker under no library, so execute never reaches it.
        Uri[] librariesHandled = worker.getHandledLibraryUris();
        if (librariesHandled != null) {
            for (final Uri library : librariesHandled) {
                this.workerDB.put(library, worker);
            }
        }
    }

}
