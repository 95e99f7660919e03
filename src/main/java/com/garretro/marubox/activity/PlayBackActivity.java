/*
 * Plays back one recorded video and draws the route recorded with it on a Google map. onCreate
 * reads the video path from the intent, picks the player backend from the lastMediaType preference
 * and asks for the map asynchronously. onMapReady reads a text file named after the video from
 * MediaUtils.textDir, turns its lines into map points, draws the polyline with start, finish and
 * position markers, and fits the camera. It then registers a one-shot layout listener whose
 * onGlobalLayout fits the camera again after layout. Playback starts on the first onResume through
 * pendingPlay; later resumes continue the paused video.
 */
package com.garretro.marubox.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.http.MediaUtils;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

import com.bumptech.glide.Glide;
import com.garretro.marubox.R;
import com.garretro.marubox.fragment.CustomMedia.JZMediaIjk;
import com.garretro.marubox.fragment.MyJzvdStd;
import com.garretro.marubox.view.TitleBarView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayBackActivity extends Activity implements View.OnClickListener, OnMapReadyCallback, ViewTreeObserver.OnGlobalLayoutListener {

    public final String tag = "PlayBackActivity";

    public TitleBarView titleBar;
    public MyJzvdStd player = null;
    /**
     * Static, so it holds the path of the most recently created instance; onCreate sets it and the
     * share action reads it.
     */
    public static String videoPath;
    public String videoName = "";
    /**
     * Static handle on the most recently created instance, used for the status bar height, the
     * share call and the route colour lookup.
     */
    public static PlayBackActivity instance;
    public int enterType = 0 ;
    public  String fileName;
    public String mediaType = "JZMediaSystem";

    /**
     * Created and registered only on API 33 and above; onDestroy unregisters it and clears it.
     */
    public BackInvokedCallback backCallback = null;

    @Override
    public final void onBackPressed() {
        // The player gets the first chance to consume Back; the activity finishes only when it
        // does not.
        if (!Jzvd.backPress()) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnDelete) {
            // Playback pauses before the confirmation dialog. PlaybackDialogListener code 0
            // handles the OK button and code 1 handles Cancel.
            Jzvd.goOnPlayOnPause();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.playbackactivity_delete_message));
            builder.setPositiveButton(getResources().getString(R.string.alertdialog_ok),
                    new PlaybackDialogListener(this, 0));
            builder.setNegativeButton(getResources().getString(R.string.alertdialog_cancel),
                    new PlaybackDialogListener(this, 1));
            builder.show();
        } else if (id == R.id.btnShare) {
            try {
                // Shares a list holding only the current video; any exception shows the
                // share-failed toast instead.
                ArrayList<String> filePaths = new ArrayList<>();
                filePaths.add(videoPath);
                MediaUtils.shareFiles(instance, filePaths);

            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.iv_playback_back) {
            // Sent through onBackPressed so that the player can consume Back before the activity
            // finishes.
            onBackPressed();
        }
    }

    public ImageView btnBack,  btnShare;

    public long startTime = -1;


    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate( bundle );

        // The existing callback is reused if there is one, so onDestroy can unregister the same
        // object.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (backCallback == null) {
                backCallback = new BackInvokedCallback(this, 4);
            }
            OnBackInvokedHelper.registerBackCallbackQuaternary(getOnBackInvokedDispatcher(), backCallback);
        }
        MediaUtils.setTransparentStatusBar( this );

        instance = this;
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
        setContentView( R.layout.activity_playback );

        // The extra keys are spelled "vedioPath" and "vedioName", and senders must use the same
        // spelling.
        videoPath = getIntent().getStringExtra( "vedioPath" );
        videoName = getIntent().getStringExtra( "vedioName" );

        enterType = getIntent().getIntExtra("enterType",0);
        fileName = getIntent().getStringExtra("Filename");
        // The name used for the route file is the text between the last "/" and the last "." of
        // videoPath. For example, "/a/REC_01.MP4" gives "REC_01". The path must be present and
        // have a "." after the last "/", or substring throws.
        fileName = videoPath.substring(videoPath.lastIndexOf("/")+1,videoPath.lastIndexOf("."));

        titleBar = findViewById(R.id.title_bar);
        titleBar.setButtonsVisibility(View.VISIBLE);
        titleBar.setTitleText(R.string.mainactivity_video_play);
        titleBar.setBtnLeftImage(R.mipmap.ic_ptzback);
        titleBar.setBtnRight(R.string.mainactivity_delete);
        int statusbarHeight = MediaUtils.getStatusBarHeight(PlayBackActivity.instance);
        titleBar.setTitleTopMaging(statusbarHeight);

        titleBar.setBtnLeftOnclickListener(new PlayBackClickListener(this, 0));
        titleBar.setBtnRightOnclickListener(new PlayBackClickListener(this, 1));

        player = findViewById(R.id.player);

        // An empty or missing preference falls back to JZMediaSystem, and JZMediaVLC is mapped to
        // JZMediaIjk. Any other stored value leaves the player without setUp and the wait panel
        // hidden.
        mediaType = MediaUtils.getPreference(instance, "lastMediaType");
        if ((mediaType == null) || (mediaType.equals(""))) {
            mediaType = "JZMediaSystem";
        }

        if ( mediaType.equals("JZMediaVLC")) {
            mediaType = "JZMediaIjk";
        }

        if ( mediaType.equals("JZMediaIjk")) {
            player.setUp(videoPath, JZMediaIjk.class);
            findViewById( R.id.waitPanel ).setVisibility( View.VISIBLE );
        } else if (mediaType.equals("JZMediaSystem")) {
            player.setUp(videoPath, JZMediaSystem.class);
            findViewById( R.id.waitPanel ).setVisibility( View.VISIBLE );
        }

        // Glide loads a poster frame from the same path that the player plays.
        Glide.with( this ).load( videoPath ).into( player.posterImageView );
        // Gives the player a back-reference to this activity.
        player.playBackActivity = this;

        MapFragment mapFragment = ( MapFragment ) getFragmentManager().findFragmentById( R.id.fragment );

        // The map arrives in onMapReady, which draws the route.
        mapFragment.getMapAsync(this);

        // Only fine location is checked, but four permissions are requested together under request
        // code 100.
        if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 100);
        }

        btnBack = findViewById( R.id.iv_playback_back );
        btnShare = findViewById( R.id.btnShare);
        (( ImageView ) findViewById( R.id.btnDelete )).setOnClickListener( this );
        btnShare.setOnClickListener(this);
        btnBack.setOnClickListener( this );

        btnShare.setVisibility(View.VISIBLE);
    }
    @Override
    public final void onStart() {
        super.onStart();
    }
    @Override
    public final void onStop() {
        super.onStop();
    }
    @Override
    public final void onResume() {
        super.onResume();

        // pendingPlay starts as true, so the first resume starts the video from the beginning.
        // Later resumes only continue what onPause paused.
        if ( pendingPlay ) {
            pendingPlay = false;
            player.startVideo();
        } else {
            Jzvd.goOnPlayOnResume();
        }
    }
    @Override
    public final void onPause() {
        try {
            // A failure while pausing is swallowed so that super.onPause always runs.
            Jzvd.goOnPlayOnPause();
        } catch ( Exception e) {
        }
        super.onPause();
    }
    @Override
    public final void onDestroy() {
        // The back callback is unregistered before the activity is torn down.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (backCallback != null) {
                getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
                backCallback = null;
            }
        }
        super.onDestroy();
        try {
            // Releases every player instance; exceptions are ignored because the activity is
            // already being destroyed.
            Jzvd.releaseAllVideos();
        } catch ( Exception e) {
        }
    }


    /**
     * Draws the recorded route once the map is ready: the polyline, start, finish and position
     * markers, and a camera fit.
     */
    @Override
    public final void onMapReady(GoogleMap map) {
                    // Kept for onGlobalLayout, which moves the camera again later.
                    this.map = map;
                    String fileName = this.fileName + ".txt";
                    File file = new File(MediaUtils.textDir + fileName);
                    // When no route file exists, nothing is drawn and no layout listener is added,
                    // so onGlobalLayout never runs and routeData stays null.
                    if (file.exists()) {
                        PolylineOptions routeData = new PolylineOptions();
                        // Points are added directly to the list that getPoints returns; no other
                        // step copies them into routeData.
                        List routePoints = routeData.getPoints();

                        BufferedReader bufferedReader = null;
                        String line;
                        try {
                            bufferedReader = new BufferedReader(new FileReader(new File(MediaUtils.textDir + fileName)));
                            for (line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                                // Lines starting with "#" are skipped. Other lines need at least
                                // five comma-separated fields: 1 latitude, 2 its N/S letter, 3
                                // longitude, 4 its E/W letter. For example, "x,12.5,S,40.1,W"
                                // gives convertCoordinate(1, 12.5) and convertCoordinate(2, 40.1),
                                // and both are then negated.
                                if (!line.startsWith("#")) {
                                    String[] fields = line.split(",");
                                    if (fields.length > 4) {
                                        // A non-numeric field throws here; the catch below ends
                                        // reading, and the points already added are kept.
                                        double lat = MediaUtils.convertCoordinate(1, Double.valueOf(fields[1]));
                                        double lng = MediaUtils.convertCoordinate(2, Double.valueOf(fields[3]));
                                        String latIndicator = fields[2];
                                        String lngIndicator = fields[4];
                                        // Southern and western hemispheres are negative
                                        if ("S".equals(latIndicator)) {
                                            lat = -lat;
                                        }
                                        if ("W".equals(lngIndicator)) {
                                            lng = -lng;
                                        }
                                        LatLng point = new LatLng(lat, lng);
                                        routePoints.add(point);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (bufferedReader != null) {
                                try {
                                    bufferedReader.close();
                                } catch (IOException io) {
                                    io.printStackTrace();
                                }
                            }
                        }

                        this.routeData = routeData;
                        routePoints.size();
                        // The route colour is looked up through the static instance.
                        this.routeData.color(PlayBackActivity.instance.getColor(R.color.red_route));
                        PolylineOptions routeLine = this.routeData;
                        routeLine.width(7.0F);

                        // The route goes out as one polyline, even an empty one.
                        map.addPolyline(routeLine);

                        // Markers need at least one point: a start icon and a zoom of 14 at the
                        // first point, a finish icon at the last point, and a position marker at
                        // the first point kept in positionMarker. With one point, all three
                        // markers sit at the same place.
                        if (this.routeData.getPoints().size() > 0) {
                            LatLng firstPoint = (LatLng) this.routeData.getPoints().get(0);
                            MarkerOptions markerOptions = new MarkerOptions();
                            if (firstPoint == null) {
                                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
                            }
                            markerOptions.position(firstPoint);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.road_map_start_my_position_icn));
                            map.addMarker(markerOptions).showInfoWindow();
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(firstPoint, 14.0F));
                            List pointList = this.routeData.getPoints();
                            LatLng lastPoint = (LatLng) pointList.get(pointList.size() - 1);
                            markerOptions = new MarkerOptions();
                            if (lastPoint == null) {
                                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
                            }
                            markerOptions.position(lastPoint);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.road_map_finish_my_position_icn));
                            map.addMarker(markerOptions).showInfoWindow();
                            markerOptions = new MarkerOptions();
                            markerOptions.position(firstPoint);
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.road_map_point_my_position_icn));
                            this.positionMarker = map.addMarker(markerOptions);
                            this.positionMarker.showInfoWindow();

                            // Latitude takes a plain minimum and maximum. Longitude keeps a
                            // west-to-east range that may cross the 180° line. The range is NaN
                            // until the first point, then set to that point's longitude.
                            List points = this.routeData.getPoints();
                            double south = Double.POSITIVE_INFINITY;
                            double north = Double.NEGATIVE_INFINITY;
                            double west = Double.NaN;
                            double east = Double.NaN;

                            for (LatLng latLng : (List<LatLng>) points) {
                                double latitude = latLng.latitude;
                                south = Math.min(south, latitude);
                                north = Math.max(north, latitude);
                                double longitude = latLng.longitude;
                                if (Double.isNaN(west)) {
                                    west = longitude;
                                    east = west;
                                } else if (west <= east
                                        ? !(west <= longitude) || !(longitude <= east)
                                        : !(west <= longitude) && !(longitude <= east)) {
                                    // Extend the longitude range on the side that needs the shorter step around the globe
                                    if ((west - longitude + 360.0) % 360.0 < (longitude - east + 360.0) % 360.0) {
                                        west = longitude;
                                    } else {
                                        east = longitude;
                                    }
                                }
                            }

                            LatLngBounds routeBounds = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));

                            try {
                                if (points.size() > 0) {
                                    // Fits the route with 70 px padding. Any exception is ignored,
                                    // and onGlobalLayout repeats the fit after layout.
                                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(routeBounds, 70);
                                    map.moveCamera(update);
                                    map.animateCamera(update);
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                        // The route is fitted again once the layout completes (onGlobalLayout).
                        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this);
                    }
    }

    @Override
    public final void onGlobalLayout() {
        // The listener removes itself first, so the fit runs only once per registration.
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        LatLngBounds bounds;
        if (routeData.getPoints().size() > 0) {
            List<LatLng> points = routeData.getPoints();
            // track the south-west and north-east corners of the route
            LatLng min = null, max = null;
            for (int i = 0; i < points.size(); i++) {
                LatLng item = points.get(i);
                if (i == 0) {
                    min = item;
                    max = min;
                } else {
                    // The corners are built per axis. For example, with max at (10, 20) and an
                    // item at (12, 15), max becomes (12, 20). Unlike onMapReady, these corners do
                    // not wrap across 180°.
                    if ((item.latitude >= max.latitude) || (item.longitude >= max.longitude)) {
                        max = new LatLng(Math.max(item.latitude, max.latitude), Math.max(item.longitude, max.longitude));
                    }
                    if ((item.latitude <= min.latitude) || (item.longitude <= min.longitude)) {
                        min = new LatLng(Math.min(item.latitude, min.latitude), Math.min(item.longitude, min.longitude));
                    }
                }
            }
            bounds = new LatLngBounds(min, max);

            float[] results = new float[1];
            Location.distanceBetween(bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude, bounds.northeast.longitude, results);
            // A diagonal shorter than 300 m would zoom the bounds fit in too far, so the camera
            // centres on the midpoint at zoom 17 instead. Adding 360 keeps the midpoint correct
            // when the east edge has a lower number than the west edge.
            if (results[0] < 300) {
                LatLng loc =  new LatLng( (bounds.southwest.latitude + bounds.northeast.latitude) / 2, (bounds.southwest.longitude + (bounds.northeast.longitude < bounds.southwest.longitude ? bounds.northeast.longitude + 360 : bounds.northeast.longitude)) / 2);
                map.moveCamera( CameraUpdateFactory.newLatLngZoom( loc, 17f ) );
            } else {
                try {
                    // Larger routes use a bounds fit with 20 px padding; failures are ignored.
                    map.moveCamera( CameraUpdateFactory.newLatLngBounds( bounds, 20 ) );
                } catch (Exception e) {
                }
            }
        }
    }
    /**
     * Assigned in onMapReady; onGlobalLayout runs only after that, so it is set by then.
     */
    public GoogleMap map;
    /**
     * Null until onMapReady finds a route file; onGlobalLayout relies on the listener being added
     * only in that case.
     */
    public PolylineOptions routeData;
    public Marker positionMarker;
    /**
     * Cleared on the first onResume after playback starts; see onResume.
     */
    public boolean pendingPlay = true;

}
