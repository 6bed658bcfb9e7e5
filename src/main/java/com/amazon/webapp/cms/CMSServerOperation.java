package com.amazon.webapp.cms;

import android.net.Uri;

import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.Update;

/**
 * Represents an opertation WebApp wants to perform against a source.
 *
 */
public interface CMSServerOperation {

    /**
     * Execute an operation against a source
     * @param server the CMS server connected to the Native Service for CMS
     * @param update the Update which can provide functionality to make the callback to the server.
     * @throws CommunicationException error connection to CMS
     */
    void execute(final Update update, final CMSServer server)
            throws CommunicationException;

    /**
     * Get the uri of the source to work on.
     * @return the {@link Uri} of the source
     */
    Uri getSourceUri();

    /**
     * Return a String description of this CMSServerOperation which is used for logging
     * @return the String of a CMSServerOperation
     */
    String toString();

}
