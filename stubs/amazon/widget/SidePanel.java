/*
 * Stand-in for the device's UI toolkit (amazon.widget), which cannot be had here: a small working
 * view on android.widget that shows what the code sets and reports what the user picks.
 */
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel beside the content that opens and closes.
 */
public class SidePanel extends FrameLayout {
    /** Told as the panel moves. */
    public interface PanelListener {
        void onPeeking(SidePanel sidePanel);

        void onPeeked(SidePanel sidePanel);

        void onOpening(SidePanel sidePanel);

        void onOpened(SidePanel sidePanel);

        void onClosing(SidePanel sidePanel);

        void onClosed(SidePanel sidePanel);
    }

    private final List<PanelListener> listeners = new ArrayList<PanelListener>();
    private boolean opened;
    private boolean interactive = true;

    public SidePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void addListener(PanelListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PanelListener listener) {
        listeners.remove(listener);
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setContent(View content) {
        removeContent();
        addView(content);
    }

    public void removeContent() {
        removeAllViews();
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        if (opened || !interactive) {
            return;
        }
        for (PanelListener l : new ArrayList<PanelListener>(listeners)) {
            l.onOpening(this);
        }
        opened = true;
        setVisibility(VISIBLE);
        for (PanelListener l : new ArrayList<PanelListener>(listeners)) {
            l.onOpened(this);
        }
    }

    public void close() {
        if (!opened) {
            return;
        }
        for (PanelListener l : new ArrayList<PanelListener>(listeners)) {
            l.onClosing(this);
        }
        opened = false;
        setVisibility(GONE);
        for (PanelListener l : new ArrayList<PanelListener>(listeners)) {
            l.onClosed(this);
        }
    }
}
