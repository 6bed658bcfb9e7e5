package com.amazon.webapp.cms;

import java.util.List;

/**
 * A listener for any objects which are interested in awaiting for CMSServerOperations.
 */
public interface CmsOperationsListener {
    
    /**
     * Notify listeners about new CMS Operations. Listeners are expected to use the priority and
     * requirements set in the server operation in order to determine the best course of action.
     *
     * @param cmsOperations  The List of CMSServerOperation.
     * @param priority       If the operations are to be treated with a high or low priority.
     */
    void onCmsDataEvent(List<CMSServerOperation> cmsOperations, QueuePriority priority);
}
