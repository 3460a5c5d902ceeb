package amapstandin;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import cz.msebera.android.httpclient.Header;

/**
 * A plain stand-in, for the Robolectric host, of what the AMap SDK reaches outside the app: the phone's GPS and the
 * AMap web services. The served SDK jars and the app's calls to them stay as they are (MapView, AMapLocationClient and
 * GeocodeSearch run for real); only the two calls that need AMap's servers, which can't be reached here (and the
 * static map URL carries a key placeholder), are answered by this class instead:
 * - GeocodeSearch.getFromLocationAsyn (reverse geocoder): answers on the main thread with an address made of the
 *   point's coordinates and three places 100 m north, east and south of it (no real names or addresses).
 * - AsyncHttpClient.get of http://restapi.amap.com/v3/staticmap: a 300x300 PNG, one plain colour with a dot in the
 *   middle; any other URL goes to the real client.
 * Register them with Robolectric (robolectric.properties, or @Config on a test class):
 *   shadows=amapstandin.AMapStandIn$ShadowGeocodeSearch,amapstandin.AMapStandIn$ShadowAsyncHttpClient
 *   instrumentedPackages=com.loopj.android.http,com.amap.api.services.geocoder
 * gpsFix() is the phone's GPS: it reports a position through Robolectric's LocationManager, where the AMap location
 * client reads it (call it while the host runs the looper, until the screen has its fix).
 */
public class AMapStandIn {

    /** The user has allowed location and the GPS reports (lat, lng), in WGS 84 as a GPS does. */
    public static void gpsFix(Application app, double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
    }

    /** The address the stand-in geocoder gives a point. */
    public static String address(double lat, double lng) {
        return String.format(Locale.US, "纬度%.6f 经度%.6f", lat, lng);
    }

    @Implements(value = GeocodeSearch.class, isInAndroidSdk = false)
    public static class ShadowGeocodeSearch {
        private GeocodeSearch.OnGeocodeSearchListener listener;

        @Implementation
        protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void getFromLocationAsyn(RegeocodeQuery query) {
            LatLonPoint p = query.getPoint();
            RegeocodeAddress regeo = new RegeocodeAddress();
            regeo.setFormatAddress(address(p.getLatitude(), p.getLongitude()));
            double dLat = 100 / 111320.0;
            double dLng = dLat / Math.cos(Math.toRadians(p.getLatitude()));
            List<PoiItem> pois = new ArrayList<>();
            pois.add(poi("n", p.getLatitude() + dLat, p.getLongitude(), "北100米"));
            pois.add(poi("e", p.getLatitude(), p.getLongitude() + dLng, "东100米"));
            pois.add(poi("s", p.getLatitude() - dLat, p.getLongitude(), "南100米"));
            regeo.setPois(pois);
            RegeocodeResult result = new RegeocodeResult(query, regeo);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            });
        }

        private static PoiItem poi(String id, double lat, double lng, String title) {
            return new PoiItem(id, new LatLonPoint(lat, lng), title, address(lat, lng));
        }
    }

    @Implements(value = AsyncHttpClient.class, isInAndroidSdk = false)
    public static class ShadowAsyncHttpClient {
        @RealObject
        private AsyncHttpClient real;

        @Implementation
        protected RequestHandle get(String url, ResponseHandlerInterface handler) {
            if (url.startsWith("http://restapi.amap.com/v3/staticmap")) {
                handler.sendSuccessMessage(200, new Header[0], staticMap());
                return null;
            }
            return reflector(ClientReflector.class, real).get(url, handler);
        }

        @ForType(AsyncHttpClient.class)
        interface ClientReflector {
            @Direct
            RequestHandle get(String url, ResponseHandlerInterface handler);
        }
    }

    /** 300x300 RGB PNG: light green ground, a red dot in the middle (the marker). */
    static byte[] staticMap() {
        int size = 300;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        int dx = x - size / 2, dy = y - size / 2;
                        boolean dot = dx * dx + dy * dy <= 100;
                        z.write(dot ? 0xD0 : 0xE4);
                        z.write(dot ? 0x30 : 0xEE);
                        z.write(dot ? 0x30 : 0xD8);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
