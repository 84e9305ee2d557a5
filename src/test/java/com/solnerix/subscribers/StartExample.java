package com.solnerix.subscribers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;

import com.solnerix.subscribers.prefs.AppPrefs;
import com.solnerix.subscribers.view_controller.youtube_channel.VideoDetails;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.YouTubeApiStub;

/**
 * The start, not a test: runs the YouTube API stand-in and the app under Robolectric, as the host,
 * and prints the titles that the list shows once the first load is done.
 * mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample
{
    @Test
    public void start() throws Exception
    {
        // Port 0 lets the system pick a free port, which is read back on the next line.
        HttpServer server = YouTubeApiStub.start(0, Paths.get("stubs/youtube-api/search.tsv"));
        // Set before the activity is built, so its first load goes to this server.
        new AppPrefs(RuntimeEnvironment.getApplication()).setApiUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/youtube/v3/");
        ListView list = (ListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.videoList);
        // At most 200 rounds of 25 ms, about 5 s; idling the main looper delivers Volley's answer.
        // If no adapter came, nothing is printed.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++)
        {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
        {
            System.out.println(((VideoDetails) adapter.getItem(i)).getVideoName());
        }
        server.stop(0);
    }
}
