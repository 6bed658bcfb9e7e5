/*
 * Stand-in for the device's content library service (com.amazon.kindle.cms.api.consumer), which
 * cannot be had here: reads the in-memory library of the com.amazon.kindle.cms.api stand-in.
 */
package com.amazon.kindle.cms.api.consumer;

import android.content.Context;
import android.content.Intent;

import com.amazon.kindle.cms.api.CMSStore;
import com.amazon.kindle.cms.api.ItemLocation;

/** Reads the library's change broadcasts and tells the handler. */
public class CMSBroadcastParser {
    /** What changed in an urgent update. */
    public static class UrgentUpdatePayload {
    }

    /** Told of changes to library items. */
    public interface BroadcastHandler {
        void onItemAdd(long id, String key);

        void onItemUpdate(long id, String key, UrgentUpdatePayload payload);

        void onItemDelete(long id, String key);

        void onThumbnailChange(long id, String key);
    }

    /** Told of changes to action items. */
    public interface ActionItemBroadcastHandler {
        void onActionItemAdd(long id, String key, String context);

        void onActionItemUpdate(long id, String key, String context);

        void onActionItemDelete(long id, String key, String context);
    }

    /** Told how downloads go. */
    public interface DownloadBroadcastHandler extends BroadcastHandler {
        void onDownloadUpdate(long id, String key, String cmsType, int downloadProgress, ItemLocation location);
    }

    private final BroadcastHandler handler;

    public CMSBroadcastParser(BroadcastHandler handler) {
        this.handler = handler;
    }

    public void parse(Context context, Intent intent) throws ContentException {
        String action = intent.getAction();
        if (!intent.hasExtra(CMSStore.EXTRA_ID) || !intent.hasExtra(CMSStore.EXTRA_KEY)) {
            throw new ContentException("broadcast without id or key: " + action);
        }
        long id = intent.getLongExtra(CMSStore.EXTRA_ID, -1);
        String key = intent.getStringExtra(CMSStore.EXTRA_KEY);
        String itemContext = intent.getStringExtra(CMSStore.EXTRA_CONTEXT);
        if (CMSStore.ACTION_DOWNLOAD_UPDATE.equals(action)) {
            if (handler instanceof DownloadBroadcastHandler) {
                ItemLocation location;
                try {
                    location = ItemLocation.valueOf(intent.getStringExtra(CMSStore.EXTRA_LOCATION));
                } catch (RuntimeException e) {
                    throw new ContentException("bad location in " + action);
                }
                ((DownloadBroadcastHandler) handler).onDownloadUpdate(id, key,
                        intent.getStringExtra(CMSStore.EXTRA_CMS_TYPE), intent.getIntExtra(CMSStore.EXTRA_PROGRESS, 0),
                        location);
            }
        } else if (itemContext != null && handler instanceof ActionItemBroadcastHandler) {
            ActionItemBroadcastHandler actions = (ActionItemBroadcastHandler) handler;
            if (CMSStore.ACTION_ADD.equals(action)) {
                actions.onActionItemAdd(id, key, itemContext);
            } else if (CMSStore.ACTION_UPDATE.equals(action)) {
                actions.onActionItemUpdate(id, key, itemContext);
            } else if (CMSStore.ACTION_DELETE.equals(action)) {
                actions.onActionItemDelete(id, key, itemContext);
            }
        } else if (CMSStore.ACTION_ADD.equals(action)) {
            handler.onItemAdd(id, key);
        } else if (CMSStore.ACTION_UPDATE.equals(action)) {
            handler.onItemUpdate(id, key, null);
        } else if (CMSStore.ACTION_DELETE.equals(action)) {
            handler.onItemDelete(id, key);
        } else {
            throw new ContentException("unknown broadcast " + action);
        }
    }
}
