// Stand-in for the community (forum) SDK that RastarSdkBbs wraps: it opens and closes its home and
// write screens (image/video writes carry the file path) and its widget, and reports through the
// Listener. What a member does inside (join, post an article or a comment, screenshot and video
// buttons) happens only when a host or test calls the matching method below.
package stub.community;

import android.util.Log;

public class Community {

    public interface Listener {
        void onStarted();

        void onStopped();

        void onJoined();

        void onPostedArticle(int menuId, int imageCount, int videoCount);

        void onPostedComment(int articleId);

        void onScreenshot();

        void onRecordFinished(String videoUri);
    }

    public static final String HOME = "home";
    public static final String WRITE = "write";
    public static final String IMAGE_WRITE = "image_write";
    public static final String VIDEO_WRITE = "video_write";

    private static final Community INSTANCE = new Community();

    private Listener listener;
    private String screen;
    private String attachment;
    private boolean widgetShown;

    public static Community getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The open screen (HOME, WRITE, IMAGE_WRITE, VIDEO_WRITE) or null. */
    public synchronized String getScreen() {
        return screen;
    }

    /** The file path an image or video write screen was opened with. */
    public synchronized String getAttachment() {
        return attachment;
    }

    public synchronized boolean isWidgetShown() {
        return widgetShown;
    }

    public void startHome() {
        open(HOME, null);
    }

    public void startWrite() {
        open(WRITE, null);
    }

    public void startImageWrite(String path) {
        open(IMAGE_WRITE, path);
    }

    public void startVideoWrite(String path) {
        open(VIDEO_WRITE, path);
    }

    /** Closes the open screen; onStopped when one was open. */
    public void stop() {
        Listener l;
        synchronized (this) {
            if (screen == null) {
                return;
            }
            Log.i("Community", "close " + screen);
            screen = null;
            attachment = null;
            l = listener;
        }
        if (l != null) {
            l.onStopped();
        }
    }

    public synchronized void startWidget() {
        widgetShown = true;
    }

    public synchronized void stopWidget() {
        widgetShown = false;
    }

    public void join() {
        Listener l = actingListener(true);
        if (l != null) {
            l.onJoined();
        }
    }

    public void postArticle(int menuId, int imageCount, int videoCount) {
        Listener l = actingListener(true);
        if (l != null) {
            l.onPostedArticle(menuId, imageCount, videoCount);
        }
    }

    public void postComment(int articleId) {
        Listener l = actingListener(true);
        if (l != null) {
            l.onPostedComment(articleId);
        }
    }

    /** The widget's screenshot button. */
    public void screenshot() {
        Listener l = actingListener(false);
        if (l != null) {
            l.onScreenshot();
        }
    }

    /** The widget's video recording, finished with the recorded file. */
    public void finishRecord(String videoUri) {
        Listener l = actingListener(false);
        if (l != null) {
            l.onRecordFinished(videoUri);
        }
    }

    /** Opens a screen; onStarted when none was open before. */
    private void open(String name, String path) {
        Listener l;
        boolean started;
        synchronized (this) {
            Log.i("Community", "open " + name + (path == null ? "" : " " + path));
            started = screen == null;
            screen = name;
            attachment = path;
            l = listener;
        }
        if (started && l != null) {
            l.onStarted();
        }
    }

    /** The listener for a member's action: needs an open screen, or (widget buttons) the widget. */
    private synchronized Listener actingListener(boolean screenOnly) {
        if (screen == null && (screenOnly || !widgetShown)) {
            throw new IllegalStateException("the community is not open");
        }
        return listener;
    }
}
