/*
 * Checks that the community screens opened through RastarSDKPoxy report player actions to the game
 * callback as result codes, in order. setUp points the callback at this test's list, and codes
 * joins the collected codes with spaces so a whole sequence is compared as one string. The
 * Community singleton acts for the player by joining, posting, commenting, taking screenshots and
 * finishing recordings.
 */
package com.solrotra.sdk.oversea.na.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.solrotra.sdk.oversea.na.api.RastarResult;
import com.solrotra.sdk.oversea.na.api.RastarSDKPoxy;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.community.Community;

@RunWith(RobolectricTestRunner.class)
public class NaverBbsTest {

    private final List<RastarResult> results = new ArrayList<>();
    private final RastarSDKPoxy poxy = RastarSDKPoxy.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // RastarSDKPoxy is a singleton, so re-registering before each test keeps results of an
        // earlier test out of this list.
        poxy.setNaverCallback(results::add);
    }

    /**
     * Example: codes 6006 and 6007 give "6006 6007"; trim drops the trailing space, and no results
     * give an empty string.
     */
    private String codes() {
        StringBuilder codes = new StringBuilder();
        for (RastarResult result : results) {
            codes.append(result.code).append(' ');
        }
        return codes.toString().trim();
    }

    /** An image write screen opens with its file, a member joins, posts and comments, the game closes it. */
    @Test
    public void writeScreenOpenedAndClosed() throws Exception {
        poxy.startNaverImageWrite(context, "/sdcard/shot.png");
        assertEquals(Community.IMAGE_WRITE, Community.getInstance().getScreen());
        assertEquals("/sdcard/shot.png", Community.getInstance().getAttachment());
        poxy.startNaverHome(context);
        Community.getInstance().join();
        Community.getInstance().postArticle(3, 1, 0);
        Community.getInstance().postComment(42);
        poxy.stopNaver(context);

        assertNull(Community.getInstance().getScreen());
        assertEquals("6004 6001 6002 6003 6005", codes());
        // The article is the third result: postArticle(3, 1, 0) comes back as JSON with menu_id 3
        // and image_count 1, and the comment's data, the fourth result, is the id 42 as text.
        JSONObject article = new JSONObject(results.get(2).data);
        assertEquals(3, article.getInt("menu_id"));
        assertEquals(1, article.getInt("image_count"));
        assertEquals("42", results.get(3).data);
    }

    /** The widget's screenshot and video buttons report 6006 and 6007 with the video. */
    @Test
    public void widgetScreenshotAndVideo() {
        poxy.startNaverWidget(context);
        Community.getInstance().screenshot();
        Community.getInstance().finishRecord("/sdcard/clip.mp4");
        poxy.stopNaverWidget(context);

        assertEquals("6006 6007", codes());
        assertEquals("/sdcard/clip.mp4", results.get(1).data);
    }
}
