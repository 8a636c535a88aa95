/*
 * Starts the app under an application class that creates the debug flag file in external storage
 * before the normal start, so the sandbox this class's config gives it loads the app's classes
 * with debug on. The test serves two 4096-byte tracks from a local MusicServiceStandIn, runs
 * LoopDownloadMusicTestService once for two users, then reads devlog.txt from external storage and
 * checks the first-run line and the success, failure and max id totals.
 */
package com.melvatro.alarm;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.melvatro.alarm.test.LoopDownloadMusicTestService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import musicservice.MusicServiceStandIn;

/**
 * Job 16. The app reads its debug flag file once, when it starts: this class's application lays
 * the flag first, and its own instrumented-package list gives it a sandbox of its own, in which the
 * app's classes load afresh.
 */
@Config(application = DebugModeTest.FlaggedApplication.class, instrumentedPackages = "dalrivik")
public class DebugModeTest extends AppTestBase {

    public static class FlaggedApplication extends MainApplication {
        @Override
        public void onCreate() {
            try {
                // The flag must exist before super.onCreate, the step the class comment says reads
                // it; createNewFile only returns false when the file is already there.
                new File(Environment.getExternalStorageDirectory(), "magic-debug-enable-flag-musicalarm").createNewFile();
            } catch (IOException e) {
                // A storage folder that is missing or unwritable aborts the application start
                // instead of letting the test run without the flag.
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void loadRunPullsForTwoUsersAndLogsItsTotalsToTheFileLog() throws Exception {
        File folder = new File(context.getCacheDir(), "served");
        folder.mkdirs();
        MusicPullTest.writeFile(new File(folder, "One.mp3"), 4096);
        MusicPullTest.writeFile(new File(folder, "Two.mp3"), 4096);
        // The second argument, 3, is the max play times this service reports.
        MusicServiceStandIn service = new MusicServiceStandIn(folder, 3);
        // The port is read from the app's server_portno resource.
        service.start(Integer.parseInt(context.getString(R.string.server_portno)));
        try {
            Intent run = new Intent(context, LoopDownloadMusicTestService.class);
            run.putExtra("usercount", 2);
            run.putExtra("total", 1);
            handle(Robolectric.buildIntentService(LoopDownloadMusicTestService.class, run).create().get(), run);
        } finally {
            // Stopping in finally frees the port even when the service throws, so later tests can
            // bind it again.
            service.stop();
        }

        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "devlog.txt").toPath()));
        // The whole log is the failure message, so a missed line shows what was written instead.
        assertTrue(log, log.contains("application is first run. log=true"));
        assertTrue(log, log.contains("success:4\n"));
        assertTrue(log, log.contains("failed:0\n"));
        assertTrue(log, log.contains("max id:2\n"));
    }
}
