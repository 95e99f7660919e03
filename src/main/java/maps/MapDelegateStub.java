package maps;

import error.MapException;

import android.os.BadParcelableException;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.garretro.marubox.R;
import com.garretro.marubox.activity.PlayBackActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import mapview.MapCamera;

import check.Preconditions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import binder.BinderProxy;

import parcel.ParcelWriter;
import parcel.PolylineProxy;

import mapkit.CameraUpdate;
import mapkit.MapFactory;
import mapkit.MapOptionsKey;

import delegate.GoogleMapProxy;

import model.MarkerOptions;
import model.PointList;

import app.http.MediaUtils;

import text.OptionBuilder;

/**
 * Binder stub with two modes. Mode 0 forwards transactions to handleTransact. Mode 1 answers
 * transaction 1 by taking the map delegate and drawing the recorded route on it.
 */
public abstract class MapDelegateStub extends Binder implements IInterface
{
    public final int mode;

    /**
     * Mode 1 attaches no descriptor. onTransact casts this to MapOptionsKey, so a subclass built
     * this way must be one.
     */
    public MapDelegateStub() {
        mode = 1;
    }

    /**
     * Attaching the descriptor lets queryLocalInterface return this object to in-process callers.
     */
    public MapDelegateStub(String str) {
        this.mode = 0;
        this.attachInterface(this, str);
    }

    /**
     * Default for mode 0: returning false reports the transaction code as unhandled.
     */
    public boolean handleTransact(int i, Parcel parcel, Parcel parcel2) {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        int currentMode = this.mode;
        return this;
    }

    // Mode 0 hands the call to handleTransact; otherwise transaction 1 delivers the map and draws the recorded route
    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i1) throws RemoteException {
        try {
            if (this.mode != 0) {
                // 16777215 is IBinder.LAST_CALL_TRANSACTION. Higher codes are system transactions
                // handled by Binder itself; ordinary codes must carry this interface's token.
                if (i > 16777215) {
                    if (super.onTransact(i, parcel, parcel2, i1)) {
                        return true;
                    }
                } else {
                    parcel.enforceInterface(this.getInterfaceDescriptor());
                }

                MapOptionsKey mapOptionsKey = (MapOptionsKey) this;
                if (i == 1) {
                    IBinder binder = parcel.readStrongBinder();
                    GoogleMapProxy mapProxy;
                    if (binder == null) {
                        mapProxy = null;
                    } else {
                        // In-process callers get the local object back, and remote binders are
                        // wrapped in a proxy.
                        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
                        if (localInterface instanceof GoogleMapProxy) {
                            mapProxy = (GoogleMapProxy) localInterface;
                        } else {
                            mapProxy = new GoogleMapProxy(binder, "com.google.android.gms.maps.internal.IGoogleMapDelegate", 2);
                        }
                    }

                    int value = ParcelWriter.value;
                    // Unread bytes mean the caller sent more than transaction 1 expects, so the
                    // call is rejected before any work.
                    int unreadSize = parcel.dataAvail();
                    if (unreadSize > 0) {
                        throw new BadParcelableException(OptionBuilder.format(unreadSize, "Parcel data not fully consumed, unread size: "));
                    }

                    MapCamera camera = new MapCamera(mapProxy);
                    PlayBackActivity playBackActivityInstance = (PlayBackActivity) mapOptionsKey.owner;
                    playBackActivityInstance.mapCamera = camera;
                    // The route file is textDir + fileName + ".txt". When it is absent, the map is
                    // stored on the activity and nothing is drawn.
                    String fileName = OptionBuilder.buildString(new StringBuilder(), playBackActivityInstance.fileName, ".txt");
                    File file = new File(OptionBuilder.buildString(new StringBuilder(), MediaUtils.textDir, fileName));
                    if (file.exists()) {
                        PointList routeData = new PointList();
                        List routePoints = routeData.points;

                        BufferedReader bufferedReader = null;
                        String s2;
                        try {
                            bufferedReader = new BufferedReader(new FileReader(new File(MediaUtils.textDir + fileName)));
                            // Lines starting with '#' are skipped. A data line needs at least five
                            // comma fields: 1 latitude, 2 N/S, 3 longitude, 4 E/W.
                            for (s2 = bufferedReader.readLine(); s2 != null; s2 = bufferedReader.readLine()) {
                                if (!s2.startsWith("#")) {
                                    String[] tkn = s2.split(",");
                                    if (tkn.length > 4) {
                                        double lat = MediaUtils.convertCoordinate(1, Double.valueOf(tkn[1]));
                                        double lng = MediaUtils.convertCoordinate(2, Double.valueOf(tkn[3]));
                                        String latIndicator = tkn[2];
                                        String lngIndicator = tkn[4];
                                        // Southern and western hemispheres are negative
                                        if ("S".equals(latIndicator)) {
                                            lat = -lat;
                                        }
                                        if ("W".equals(lngIndicator)) {
                                            lng = -lng;
                                        }
                                        LatLng point = new LatLng(lat, lng);
                                        Preconditions.checkNotNull(routePoints, "point must not be null.");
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

                        playBackActivityInstance.routeData = routeData;
                        routePoints.size();
                        playBackActivityInstance.routeData.color = PlayBackActivity.instance.getColor(R.color.red_route);
                        PointList pointListVal = playBackActivityInstance.routeData;
                        pointListVal.width = 7.0F;

                        // The route goes out through transaction 9 on the map delegate. The reply
                        // must hold a polyline binder or checkNotNull fails, and RemoteException
                        // is rethrown unchecked as MapException.
                        try {
                            BinderProxy binderProxy = (GoogleMapProxy) camera.delegate;
                            Parcel parcel3 = binderProxy.obtainParcel();
                            ParcelWriter.write(parcel3, pointListVal);
                            Parcel reply = binderProxy.transact(parcel3, 9);
                            IBinder polylineBinder = reply.readStrongBinder();
                            PolylineProxy polyline;
                            if (polylineBinder == null) {
                                polyline = null;
                            } else {
                                IInterface iinterface = polylineBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                                if (iinterface instanceof PolylineProxy) {
                                    polyline = (PolylineProxy) iinterface;
                                } else {
                                    polyline = new PolylineProxy(polylineBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate", 2);
                                }
                            }

                            reply.recycle();
                            Preconditions.checkNotNull(polyline);
                        } catch (RemoteException e) {
                            throw new MapException(e);
                        }

                        // Markers and camera moves need at least one point. An empty file still
                        // sends an empty polyline.
                        if (playBackActivityInstance.routeData.points.size() > 0) {
                            LatLng firstPoint = (LatLng) playBackActivityInstance.routeData.points.get(0);
                            MarkerOptions markerOptions = new MarkerOptions();
                            if (firstPoint == null) {
                                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
                            }
                            markerOptions.position = firstPoint;
                            markerOptions.icon = MapFactory.fromResource(R.drawable.road_map_start_my_position_icn);
                            camera.addMarker(markerOptions).show();
                            camera.moveCamera(MapFactory.newLatLngZoom(firstPoint, 14.0F));
                            List tempP = playBackActivityInstance.routeData.points;
                            // With a single point, the start and finish markers share one
                            // position.
                            LatLng lastPoint = (LatLng) tempP.get(tempP.size() - 1);
                            markerOptions = new MarkerOptions();
                            if (lastPoint == null) {
                                throw new IllegalArgumentException("latlng cannot be null - a position is required.");
                            }
                            markerOptions.position = lastPoint;
                            markerOptions.icon = MapFactory.fromResource(R.drawable.road_map_finish_my_position_icn);
                            camera.addMarker(markerOptions).show();
                            // A third marker starts on the first point, and its handle is kept on
                            // the activity.
                            markerOptions = new MarkerOptions();
                            markerOptions.position = firstPoint;
                            markerOptions.icon = MapFactory.fromResource(R.drawable.road_map_point_my_position_icn);
                            playBackActivityInstance.overlayStore = camera.addMarker(markerOptions);
                            playBackActivityInstance.overlayStore.show();

                            List points = playBackActivityInstance.routeData.points;
                            // Bounds start empty. The infinities let the first latitude set both
                            // south and north, and a NaN west means no longitude has been seen
                            // yet.
                            double south = Double.POSITIVE_INFINITY;
                            double north = Double.NEGATIVE_INFINITY;
                            double west = Double.NaN;
                            double east = Double.NaN;

                            for (LatLng latLng : (List<LatLng>) points) {
                                Preconditions.checkNotNull(latLng, "point must not be null");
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

                            // This cannot fail here, because the list holds at least one point.
                            Preconditions.checkArgument("no included points", !Double.isNaN(west));
                            LatLngBounds mapRangeSize = new LatLngBounds(new LatLng(south, west), new LatLng(north, east));

                            try {
                                if (points.size() > 0) {
                                    // Fits the whole route with a margin of 70. Any failure while
                                    // moving the camera is swallowed, so the markers stay drawn.
                                    CameraUpdate update = MapFactory.newLatLngBounds(mapRangeSize, 70);
                                    camera.moveCamera(update);
                                    camera.animateCamera(update);
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }

                    // The reply reports success even when the file was missing or only partly
                    // read.
                    parcel2.writeNoException();
                    return true;
                } else {
                    // Mode 1 handles only transaction 1, and every other code is reported as
                    // unhandled.
                    return false;
                }
            }

            if (i > 16777215) {
                if (super.onTransact(i, parcel, parcel2, i1)) {
                    return true;
                }
            } else {
                parcel.enforceInterface(this.getInterfaceDescriptor());
            }
            return handleTransact(i, parcel, parcel2);
        } catch (Throwable throwable) {
           // Every Throwable, checked ones included, is rethrown as-is without wrapping.
           throw sneakyThrow(throwable);
        }
    }

    /**
     * Erasure removes the cast to T, so a checked exception escapes through a method that does not
     * declare it. It never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }

}
