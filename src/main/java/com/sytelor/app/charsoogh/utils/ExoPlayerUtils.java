/*
 * Builds paused ExoPlayer instances for progressive media addressed by a URI string. Both methods
 * parse the string into a Uri, build a player with a default track selector and load control, wrap
 * the Uri in a progressive media source, prepare the player and return it without starting
 * playback. They differ in how bytes are fetched: the first uses a general data source factory
 * with default extractors, the second an HTTP-only factory with fixed timeouts and an error
 * listener. The caller owns the returned player and must start and release it.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.sytelor.app.charsoogh.R;

public class ExoPlayerUtils
{

    public ExoPlayer prepareExoPlayerFromURL(Context context, String uri){

        LoadControl loadControl = new DefaultLoadControl();

        Uri videoUri = Uri.parse(uri);

        SimpleExoPlayer player =
                new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).setLoadControl(loadControl).build();

        // The general factory also reads local file, asset and content URIs besides http(s),
        // unlike the HTTP-only factory in the second method.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context,"ir.fiju.app.android"), null);

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();


        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(videoUri);

        player.prepare(mediaSource);
        // Preparing starts buffering, but nothing plays until the caller sets play-when-ready to
        // true.
        player.setPlayWhenReady(false);

        return player;
    }



    public ExoPlayer prepareExoPlayerForVideoUrl(Context context, String uri) {


        LoadControl loadControl = new DefaultLoadControl();
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        Uri videoUri = Uri.parse(uri);

        SimpleExoPlayer player =
                new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).setLoadControl(loadControl).build();

        String userAgent =  Util.getUserAgent(context, context.getString(R.string.app_name));

        // No transfer listener, 8000 ms connect and read timeouts, and true allows redirects that
        // switch between http and https.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent,null,8000,8000,true);

        MediaSource mediaSource = new ProgressiveMediaSource.Factory( dataSourceFactory).createMediaSource(videoUri);


        player.prepare(mediaSource);
        player.setPlayWhenReady(false);


        // Playback errors are only printed here and are not passed on to the caller.
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {

                error.printStackTrace();
            }
        });


        return player;
    }

}
