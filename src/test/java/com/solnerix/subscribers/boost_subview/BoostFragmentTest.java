/*
 * Drives MainActivity and its BoostFragment under Robolectric against the local YouTube API stub.
 * setUp starts the stub on a free port, points AppPrefs at it and builds the activity, so the
 * fragment's opening load already goes to the stub. Each test fills the keyword card through find
 * and then polls with waitFor, which sleeps and advances the paused main looper so that Volley
 * replies get delivered. Titles are read back from the list's adapter, and dialogs and toasts
 * through Robolectric's shadows.
 */
package com.solnerix.subscribers.boost_subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solnerix.subscribers.MainActivity;
import com.solnerix.subscribers.R;
import com.solnerix.subscribers.prefs.AppPrefs;
import com.solnerix.subscribers.view_controller.youtube_channel.VideoDetails;
import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.YouTubeApiStub;

/**
 * The app's jobs, through MainActivity as it starts, against the YouTube API stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class BoostFragmentTest
{
    /**
     * The titles the list must show after the opening load, in this order.
     */
    private static final List<String> DEFAULT_FEED = Arrays.asList("Planting tomatoes", "Pruning roses", "Composting basics");
    private HttpServer mServer;
    private AppPrefs mPrefs;
    private MainActivity mActivity;
    private BoostFragment mFragment;

    @Before
    public void setUp() throws Exception
    {
        // Port 0 lets the system choose a free port, and the URL built from it is stored before
        // the activity is built because the opening load starts with the activity.
        mServer = YouTubeApiStub.start(0, Paths.get("stubs/youtube-api/search.tsv"));
        mPrefs = new AppPrefs(RuntimeEnvironment.getApplication());
        mPrefs.setApiUrl("http://127.0.0.1:" + mServer.getAddress().getPort() + "/youtube/v3/");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the first fragment, the one MainActivity added in onCreate.
        mFragment = (BoostFragment) mActivity.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown()
    {
        // Stops the stub with no delay, freeing its port for the next test.
        mServer.stop(0);
    }

    @Test
    public void openShowsFixedChannelVideosWhileProgressEnds() throws Exception
    {
        assertEquals(DEFAULT_FEED, waitForTitles(DEFAULT_FEED));
        // The first dialog shown is the opening load's progress dialog, and it must already be
        // closed once the titles arrive.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        ListView list = mFragment.lvVideo;
        // The thumbnail comes from a separate request after the list fills, so the test waits for
        // a laid-out row whose image is set.
        waitFor(() -> list.getChildCount() > 0 && ((ImageView) list.getChildAt(0).findViewById(R.id.idThumbnailIV)).getDrawable() != null);
        View row = list.getChildAt(0);
        assertNotNull(((ImageView) row.findViewById(R.id.idThumbnailIV)).getDrawable());
        assertEquals("Planting tomatoes", ((TextView) row.findViewById(R.id.idTitleTV)).getText().toString());
        assertEquals("From seed to the first fruit", ((TextView) row.findViewById(R.id.idDescTV)).getText().toString());
    }

    @Test
    public void leavingBeforeFeedArrivesDropsIt() throws Exception
    {
        // This socket accepts a connection but never answers it on its own, so the request stays
        // pending while the activity is torn down.
        try (ServerSocket slowApi = new ServerSocket(0))
        {
            // Bounds accept so that a missing request fails the test after 20 seconds instead of
            // hanging it.
            slowApi.setSoTimeout(20000);
            mPrefs.setApiUrl("http://127.0.0.1:" + slowApi.getLocalPort() + "/youtube/v3/");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            try (Socket request = slowApi.accept())
            {
                // Leaves the screen while the reply is still pending, and the progress dialog must
                // already be closed at that point.
                controller.pause().stop().destroy();
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                // The 12-byte empty items body arrives only now, and idling delivers it after the
                // activity is destroyed; the test passes if nothing throws.
                request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 12\r\n\r\n{\"items\":[]}".getBytes(StandardCharsets.UTF_8));
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void fabShowsHiddenCard()
    {
        assertEquals(View.GONE, mFragment.mKeywordCard.getVisibility());
        mFragment.mAddVideoFAB.performClick();
        assertEquals(View.VISIBLE, mFragment.mKeywordCard.getVisibility());
    }

    @Test
    public void clearIconEmptiesKeyword()
    {
        mFragment.mSearchNameET.setText("music");
        mFragment.mClearIV.performClick();
        assertEquals("", mFragment.mSearchNameET.getText().toString());
    }

    @Test
    public void channelNameSearchListsFoundChannelsVideos() throws Exception
    {
        waitForTitles(DEFAULT_FEED);
        List<String> travel = Arrays.asList("Fjords by boat", "Winter lights");
        // Padding and doubled spaces must still find the channel, because the stub normalizes
        // whitespace and case.
        find(mFragment.rbByChannel, " Travel  North ");
        assertEquals(travel, waitForTitles(travel));
        // The channel request goes out before the address changes below, so only the follow-up
        // request goes to loopback port 1.
        find(mFragment.rbByChannel, "Kitchen Lab");
        // The found channel's videos then fail to come: the list must know that it is empty.
        mPrefs.setApiUrl("http://127.0.0.1:1/youtube/v3/");
        // This is the progress dialog of that search, and the list is checked only after it
        // closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals(0, mFragment.lvVideo.getCount());
    }

    @Test
    public void videoSearchListsMatchingVideos() throws Exception
    {
        waitForTitles(DEFAULT_FEED);
        List<String> tomato = Arrays.asList("Planting tomatoes", "Tomato soup");
        find(mFragment.rbByVideos, "tomato");
        assertEquals(tomato, waitForTitles(tomato));
        find(mFragment.rbByVideos, "soup");
        // Checked right after the click, before any reply arrives: the list must be emptied at
        // once.
        assertEquals(0, mFragment.lvVideo.getCount());
        assertEquals(Arrays.asList("Tomato soup"), waitForTitles(Arrays.asList("Tomato soup")));
    }

    @Test
    public void findAsksForKeywordOrNeedsSearchKind() throws Exception
    {
        waitForTitles(DEFAULT_FEED);
        Dialog progress = ShadowDialog.getLatestDialog();
        // A keyword of spaces only must give the Enter keyword toast.
        find(mFragment.rbByChannel, "  ");
        assertEquals("Enter keyword", ShadowToast.getTextOfLatestToast());
        // With no search kind checked, the click must show no second toast and open no new dialog.
        mFragment.radioGroup.clearCheck();
        find(null, "tomato");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void channelNameSearchFindingNoChannelEndsQuietly() throws Exception
    {
        waitForTitles(DEFAULT_FEED);
        // No channel matches, so the search must end with no alert, and the list keeps the opening
        // feed.
        find(mFragment.rbByChannel, "sourdough");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        assertEquals(progress, ShadowDialog.getLatestDialog());
        assertEquals(DEFAULT_FEED, titles());
    }

    @Test
    public void closeEmptiesKeywordAndHidesCard()
    {
        mFragment.mAddVideoFAB.performClick();
        mFragment.mSearchNameET.setText("music");
        mActivity.findViewById(R.id.btnClose).performClick();
        assertEquals("", mFragment.mSearchNameET.getText().toString());
        assertEquals(View.GONE, mFragment.mKeywordCard.getVisibility());
    }

    @Test
    public void unreachableChannelSearchOffersRetryThatSearchesAgain() throws Exception
    {
        waitForTitles(DEFAULT_FEED);
        // Pointing the API at port 1 makes the channel request fail, which brings up the error
        // alert.
        mPrefs.setApiUrl("http://127.0.0.1:1/youtube/v3/");
        find(mFragment.rbByChannel, "Travel North");
        AlertDialog alert = waitForAlert(null);
        assertEquals("Something went wrong!\n Please Try Again!", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The positive button retries: the alert closes, and a different alert instance appears
        // when the retry fails too.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        AlertDialog again = waitForAlert(alert);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
    }

    @Test
    public void bindingFillsAndClearsViewsOnce()
    {
        // This is a second binding on the fragment's view, and its unbinder sets the fields it
        // filled back to null.
        Unbinder unbinder = ButterKnife.bind(mFragment, mFragment.getView());
        assertEquals(R.id.btnSearch, mFragment.btnSearch.getId());
        assertNotNull(mFragment.btnClose);
        assertEquals(R.id.idGroupId, mFragment.radioGroup.getId());
        assertEquals(R.id.idByChannelName, mFragment.rbByChannel.getId());
        assertEquals(R.id.idVideo, mFragment.rbByVideos.getId());
        unbinder.unbind();
        assertNull(mFragment.btnSearch);
        assertNull(mFragment.rbByVideos);
        assertEquals("Bindings already cleared.", assertThrows(IllegalStateException.class, unbinder::unbind).getMessage());
    }

    /**
     * Opens the card, types the keyword and clicks Search; a null kind leaves whatever the radio
     * group has checked.
     */
    private void find(RadioButton kind, String keyword)
    {
        mFragment.mAddVideoFAB.performClick();
        mFragment.mSearchNameET.setText(keyword);
        if (kind != null)
        {
            kind.setChecked(true);
        }
        mActivity.findViewById(R.id.btnSearch).performClick();
    }

    /**
     * Waits until the latest dialog is an AlertDialog other than previous; with null, any alert
     * counts.
     */
    private AlertDialog waitForAlert(Dialog previous) throws InterruptedException
    {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        return alert;
    }

    /**
     * Returns the titles actually shown, so a timeout surfaces as a mismatch in the caller's
     * assertEquals.
     */
    private List<String> waitForTitles(List<String> expected) throws InterruptedException
    {
        waitFor(() -> expected.equals(titles()));
        return titles();
    }

    private List<String> titles()
    {
        List<String> titles = new ArrayList<>();
        Adapter adapter = mFragment.lvVideo.getAdapter();
        // A list that has no adapter yet gives an empty list of titles.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
        {
            titles.add(((VideoDetails) adapter.getItem(i)).getVideoName());
        }
        return titles;
    }

    // Volley answers on the main looper, which Robolectric keeps paused until it is idled.
    private void waitFor(BooleanSupplier done) throws InterruptedException
    {
        // At most 400 rounds of 25 ms sleep each, about 10 seconds of wall time; the loop returns
        // without failing and leaves timeouts to the caller's assertions.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
