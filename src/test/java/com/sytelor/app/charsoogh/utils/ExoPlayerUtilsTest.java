/*
 * Robolectric tests that build players through ExoPlayerUtils from a bundled WAV, once by its URL
 * and once through a local HTTP server, and check each becomes ready, paused and 1000 ms long. The
 * settle helper drives the main looper until the player is ready or reports an error, then the
 * shared assertion releases it.
 */
package com.sytelor.app.charsoogh.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerUtilsTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final URL wav = getClass().getResource("/tone.wav");
    /**
     * Written on the server's handler thread and read by the test thread, hence volatile.
     */
    private volatile String userAgent;

    private static ExoPlayer settle(ExoPlayer player) throws InterruptedException {
        // Bounded to 300 rounds of 100 ms looper time; stopping on an error lets the 404 case
        // return early.
        for (int i = 0; i < 300 && player.getPlaybackState() != Player.STATE_READY && player.getPlayerError() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Gives the player's background threads real time to load between looper steps.
            Thread.sleep(5);
        }
        return player;
    }

    private static void assertReadyAndPaused(ExoPlayer player) {
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertFalse(player.getPlayWhenReady());
        assertEquals(1000, player.getDuration());
        player.release();
    }

    @Test
    public void fileUriIsPreparedAndPaused() throws Exception {
        assertReadyAndPaused(settle(new ExoPlayerUtils().prepareExoPlayerFromURL(context, wav.toString())));
    }

    @Test
    public void httpUrlIsPreparedAndPausedAndA404EndsInError() throws Exception {
        byte[] body = Files.readAllBytes(Paths.get(wav.toURI()));
        // Port 0 takes any free port, read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Any other path answers 404.
        server.createContext("/tone.wav", exchange -> {
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        assertReadyAndPaused(settle(new ExoPlayerUtils().prepareExoPlayerForVideoUrl(context, base + "/tone.wav")));
        // The header is the failure message; it stays null, failing here, if the request never
        // reached the handler.
        assertTrue(userAgent, userAgent.startsWith("Video Player/1.0 "));
        ExoPlayer missing = settle(new ExoPlayerUtils().prepareExoPlayerForVideoUrl(context, base + "/missing.wav"));
        // The 404 from the unregistered path must surface as a player error, not a ready state.
        assertNotNull(missing.getPlayerError());
        missing.release();
        server.stop(0);
    }
}
