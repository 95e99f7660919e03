/*
 * Exercises playback of a downloaded video together with the GPS track stored beside it. Each test
 * writes one video through LocalFiles.video and a track text file in textDir with the video's base
 * name. A track line is comma-separated: a time, latitude as ddmm.mmmm with N or S, and longitude
 * as dddmm.mmmm with E or W. The tests read back the polylines, markers and camera moves recorded
 * on the map to check what the screen drew. ShadowMediaPlayer is given media that prepares at
 * once, so the player can reach its playing state.
 */
package com.garretro.marubox.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Binder;
import android.os.Parcel;

import app.http.MediaUtils;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.LocalFileActivity;
import com.garretro.marubox.activity.PlayBackActivity;
import com.garretro.marubox.fragment.CustomMedia.JZMediaIjk;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mapkit.MapReadyBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playback of a downloaded video with its GPS track on the map; and the track reader. */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {
    /**
     * The three points climb north and west in order, so C is the north-west corner of the route
     * and A the south-east.
     */
    private static final String A = "120000,3723.2475,N,12158.3416,W,0.0,010524";
    private static final String B = "120001,3723.3000,N,12158.4000,W,0.0,010524";
    private static final String C = "120002,3724.0000,N,12159.0000,W,0.0,010524";
    /**
     * 3723.2475,N becomes 37 + 23.2475/60, about 37.3875; 12158.3416,W becomes -(121 +
     * 58.3416/60), about -121.9724, since west is negative.
     */
    private static final LatLng PA = new LatLng(37 + 23.2475 / 60d, -(121 + 58.3416 / 60d));
    private static final LatLng PB = new LatLng(37 + 23.3 / 60d, -(121 + 58.4 / 60d));
    private static final LatLng PC = new LatLng(37 + 24.0 / 60d, -(121 + 59.0 / 60d));

    private File video;

    @Before
    public void placeDownload() throws Exception {
        LocalFiles.reset();
        video = LocalFiles.video(MediaUtils.localDir, "20240501_120000.MP4", "2024-05-01 12:00");
        // Every source reports a 60000 ms duration with no preparation delay, plus one scheduled
        // info event.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
            info.scheduleInfoAtOffset(1, 3, 0);
            return info;
        });
    }

    @Test
    public void playsDrawsTrackSharesSwitchesDecoderAndDeletes() throws Exception {
        track("# track", A, B, C);
        ActivityController<LocalFileActivity> list = Robolectric.buildActivity(LocalFileActivity.class).setup();
        LocalFiles.pages(list.get());
        // Tapping the only downloaded cell starts PlayBackActivity, and the captured intent is
        // used to build it.
        LocalFiles.cell(list.get().downloadedFragment, 0, 0).itemView.performClick();
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        PlayBackActivity playBack = Robolectric.buildActivity(PlayBackActivity.class, intent).setup().get();
        LocalFiles.settle();

        GoogleMap map = map(playBack);
        // The route is drawn in file order in the red_route colour.
        assertEquals(Arrays.asList(PA, PB, PC), map.polylines.get(0).getPoints());
        assertEquals(playBack.getColor(R.color.red_route), map.polylines.get(0).getColor());
        // The markers are the start, the end, and a position marker that begins on the first point
        // and later follows playback.
        assertEquals(Arrays.asList(PA, PC, PA), positions(map.markers));
        assertEquals(PA, map.cameraMoves.get(0).target);
        // The fit takes PA's lower latitude and PC's more westerly longitude for the south-west
        // corner; for example, 37.3875 beats 37.4 and -121.9833 beats -121.9724.
        assertEquals(new LatLng(PA.latitude, PC.longitude), map.cameraMoves.get(1).bounds.southwest);
        assertEquals(new LatLng(PC.latitude, PA.longitude), map.cameraMoves.get(1).bounds.northeast);

        play(playBack);
        // Completion is fired straight on the shadow player, and the state change is awaited
        // because it may arrive from another thread.
        shadowOf(((JZMediaSystem) playBack.player.mediaInterface).mediaPlayer).invokeCompletionListener();
        LocalFiles.await(() -> playBack.player.state == Jzvd.STATE_AUTO_COMPLETE);
        assertEquals(PC, playBack.positionMarker.getPosition());

        playBack.btnShare.performClick();
        assertTrue(LocalFiles.sharedUri(shadowOf(playBack).getNextStartedActivity()).getPath().endsWith(video.getName()));

        // In the decoder dialog the negative button picks JZMediaIjk, which is saved under
        // lastMediaType and installed on the player.
        playBack.titleBar.rightButton.performClick();
        LocalFiles.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LocalFiles.settle();
        assertEquals("JZMediaIjk", MediaUtils.getPreference(playBack, "lastMediaType"));
        assertTrue(playBack.player.mediaInterface instanceof JZMediaIjk);
        // Plays again to show that the new decoder reaches the playing state.
        play(playBack);

        playBack.findViewById(R.id.btnDelete).performClick();
        LocalFiles.settle();
        // Unlike the viewer and list dialogs, this deletion is confirmed with the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalFiles.settle();
        assertFalse(video.exists());
        assertTrue(playBack.isFinishing());
        // Pausing and resuming the list makes it list again, and the deleted video is gone.
        list.pause().resume();
        assertTrue(list.get().downloadedItems.isEmpty());
    }

    @Test
    public void trackReaderSkipsShortLinesAndStopsAtAMalformedNumber() throws Exception {
        // "120001,bad" has too few fields and is skipped. The latitude "37x4.0" ends the reading,
        // so C is never drawn.
        PlayBackActivity playBack = open(A, "120001,bad", B, "120002,37x4.0,N,12159.0000,W,0.0,010524", C);

        GoogleMap map = map(playBack);
        assertEquals(Arrays.asList(PA, PB), map.polylines.get(0).getPoints());
        assertEquals(Arrays.asList(PA, PB, PA), positions(map.markers));
    }

    @Test
    public void trackReaderTakesPointsUnderTenDegrees() throws Exception {
        // Leading zeros still parse: 00005.1234,W gives -(5.1234/60), and 0000.5000,N gives
        // 0.5/60.
        PlayBackActivity playBack = open("120000,5130.4000,N,00005.1234,W,0.0,010524", "120001,0000.5000,N,00007.0000,E,0.0,010524");

        assertEquals(Arrays.asList(new LatLng(51 + 30.4 / 60d, -(5.1234 / 60d)), new LatLng(0.5 / 60d, 7.0 / 60d)),
                map(playBack).polylines.get(0).getPoints());
    }

    @Test
    public void layoutFitsTheWholeRouteHeadingNorthWest() throws Exception {
        PlayBackActivity playBack = open(A, B, C);

        CameraUpdate fit = map(playBack).camera;
        // The camera fits the route's bounds with 20 of padding.
        assertEquals(20, fit.padding);
        assertEquals(new LatLng(PA.latitude, PC.longitude), fit.bounds.southwest);
        assertEquals(new LatLng(PC.latitude, PA.longitude), fit.bounds.northeast);
    }

    @Test
    public void mapReadyTransactionDrawsTheRoute() throws Exception {
        PlayBackActivity playBack = open(A, B, C);

        // Builds a raw map-ready call by hand: the interface token, then a callback binder
        // argument, then it rewinds for reading.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.google.android.gms.maps.internal.IOnMapReadyCallback");
        data.writeStrongBinder(new Binder());
        data.setDataPosition(0);
        assertTrue(new MapReadyBinder(playBack).transact(1, data, reply, 0));
        reply.setDataPosition(0);
        // readException throws if the transaction wrote an exception into the reply.
        reply.readException();
        assertEquals(Arrays.asList(PA, PB, PC), playBack.map.polylines.get(0).getPoints());
    }

    /** Playback of the downloaded video, opened with its path, after its track is written. */
    private PlayBackActivity open(String... lines) throws Exception {
        track(lines);
        // The screen reads the path from the "vedioPath" extra.
        Intent intent = new Intent().putExtra("vedioPath", video.getAbsolutePath());
        PlayBackActivity playBack = Robolectric.buildActivity(PlayBackActivity.class, intent).setup().get();
        LocalFiles.settle();
        return playBack;
    }

    private void track(String... lines) throws Exception {
        // The track's base name must match the video's for the screen to find it.
        try (FileWriter out = new FileWriter(new File(MediaUtils.textDir, "20240501_120000.txt"))) {
            for (String line : lines) {
                out.write(line + "\n");
            }
        }
    }

    private static GoogleMap map(PlayBackActivity playBack) {
        // The map hangs off the fragment at R.id.fragment.
        return ((MapFragment) playBack.getFragmentManager().findFragmentById(R.id.fragment)).map;
    }

    private static List<LatLng> positions(List<Marker> markers) {
        List<LatLng> positions = new ArrayList<>();
        for (Marker m : markers) {
            positions.add(m.getPosition());
        }
        return positions;
    }

    /** The player's surface appears; the video is prepared, started and renders its first frame. */
    private static void play(PlayBackActivity playBack) throws Exception {
        // Offering the surface lets the player prepare and start, and the state is awaited in real
        // time.
        playBack.player.mediaInterface.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        LocalFiles.await(() -> playBack.player.state == Jzvd.STATE_PLAYING);
    }
}
