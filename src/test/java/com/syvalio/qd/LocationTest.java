/*
 * Tests picking a place for the chat and showing a received one, on a real MapView with
 * AMapStandIn supplying GPS fixes and addresses. openPicker points AMapMgr's cache at the image
 * cache directory, gives a fix and launches AMAPQDLocationActivity. placesListed then waits for
 * the centred map and its four listed places. send taps send and returns the result's
 * LocationInfo, after checking its thumbnail is a PNG in that cache directory. One test runs
 * through the chat and an ImServer to a Peer; the others drive the picker or AMAPShowActivity
 * directly.
 */
package com.syvalio.qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.PoiItem;
import com.calrerex.amaplocation.AMAPQDLocationActivity;
import com.calrerex.amaplocation.AMAPShowActivity;
import com.calrerex.amaplocation.AMapMgr;
import com.calrerex.amaplocation.LocationInfo;
import com.calrerex.amaplocation.R;
import com.garrevo.core.IMMsg;
import com.syvalio.qd.common.FileMgr;
import com.syvalio.qd.im.entity.IMLocation;
import com.syvalio.qd.im.util.ConvertUtil;
import com.syvalio.qd.ui.activity.ChatActivity;

import amapstandin.AMapStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import imserver.ImServer;

/**
 * Location: pick a place and hand it to the chat; show a received place and navigate to it.
 * The GPS and AMap's web services are AMapStandIn's; the map, the location client and the app's screens are real.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * The fix fed to the location client, in degrees; the map centre lands within 0.01 of it.
     */
    private static final double GPS_LAT = 31.2304, GPS_LNG = 121.4737;

    @Rule
    public final AppHost host = new AppHost();

    /** Opens the picker by itself (location allowed) and waits for its places. */
    private AMAPQDLocationActivity openPicker() {
        // Trailing separator included; send() later expects the thumbnail in this same directory.
        AMapMgr.getInstance().setCacheDir(FileMgr.getDiskCacheDir("image") + File.separator);
        AMapStandIn.gpsFix(host.app, GPS_LAT, GPS_LNG);
        return placesListed((AMAPQDLocationActivity) host.launch(new Intent(host.app, AMAPQDLocationActivity.class)));
    }

    /** Waits until the GPS fix has centred the picker's map and the places around it are listed. */
    private AMAPQDLocationActivity placesListed(AMAPQDLocationActivity picker) {
        assertNotNull(host.screen(), picker);
        ListView list = picker.findViewById(R.id.lvPoiList);
        assertTrue("no places listed", host.runUntil(() -> {
            // The fix is re-sent on every poll, not only once before launch.
            AMapStandIn.gpsFix(host.app, GPS_LAT, GPS_LNG);
            // Exactly four rows, and the picker's own window on top, so no dialog covers it.
            return list.getCount() == 4 && host.window() == picker.getWindow().getDecorView();
        }, 20000));
        return picker;
    }

    /** Taps send and returns what the chat gets back (ChatActivity.onActivityResult reads "AMAP_RESULT"). */
    private LocationInfo send(AMAPQDLocationActivity picker) throws IOException {
        host.click("send_location");
        // The toast text goes into the failure message to show why the picker stayed open.
        assertTrue("picker still open: " + host.latestToast(), host.runUntil(picker::isFinishing, 5000));
        assertEquals(AMAPQDLocationActivity.RESULT_OK, shadowOf(picker).getResultCode());
        LocationInfo info = (LocationInfo) shadowOf(picker).getResultIntent().getExtras().get("AMAP_RESULT");
        assertNotNull(info);
        File thumbnail = new File(info.getThumbnail());
        // Compared as canonical files so different forms of the same path still match.
        assertEquals(new File(FileMgr.getDiskCacheDir("image")).getCanonicalFile(), thumbnail.getParentFile().getCanonicalFile());
        try (FileInputStream in = new FileInputStream(thumbnail)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            // Bytes 1 to 3 of a PNG signature are the ASCII letters PNG; byte 0 is not ASCII.
            assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        }
        return info;
    }

    @Test
    public void chatAsksForLocationBeforeThePickerAndSendsThePlaceToThePeer() throws IOException {
        // Started and stopped within this test; the finally block closes the peer and the server
        // even on failure.
        ImServer.log = false;
        // the map's picture goes with the place: the app uploads it to the attachment port 5513
        ImServer server = ImServer.start(Path.of("stubs/server/data.txt"), 0, ImServer.FILE_PORT, 0);
        Peer lisi = new Peer("lisi", "李四", "123456", server.imPort());
        try {
            host.startLoggedIn(server.imPort(), "zhangsan", "123456");
            lisi.login(host);
            host.openChat("lisi", "李四", 0);
            host.click("iv_ext");
            View item = ((View) host.find("位置").getParent()).findViewById(R.id.iv_icon);
            host.tap(item);
            // Denying location keeps the chat on top with a toast; the second tap, allowed, opens
            // the picker.
            host.answerPermissions(false);
            assertEquals("没有定位权限，无法发送位置", host.latestToast());
            assertTrue(host.top() instanceof ChatActivity);

            host.tap(item);
            host.answerPermissions(true);
            AMAPQDLocationActivity picker = placesListed(host.waitFor(AMAPQDLocationActivity.class, 5000));
            // The centre is read before sending; the peer must receive this point with its
            // AMapStandIn address.
            LatLng centre = ((MapView) picker.findViewById(R.id.mMapView)).getMap().getCameraPosition().target;
            host.click("send_location");
            IMLocation place = ConvertUtil.getIMLocation(lisi.waitFor(host, IMMsg::isContentTypeMap).content);
            assertEquals(centre.latitude, place.lat, 1e-6);
            assertEquals(AMapStandIn.address(centre.latitude, centre.longitude), place.addr);
        } finally {
            lisi.client.Close();
            server.stop();
        }
    }

    @Test
    public void pickATappedPlace() throws IOException {
        AMAPQDLocationActivity picker = openPicker();
        ListView list = picker.findViewById(R.id.lvPoiList);
        // row 0 is the map centre, AMap-shifted from the GPS fix by some hundred metres
        LatLng centre = ((MapView) picker.findViewById(R.id.mMapView)).getMap().getCameraPosition().target;
        assertEquals(GPS_LAT, centre.latitude, 0.01);
        assertEquals(GPS_LNG, centre.longitude, 0.01);

        // Row 1 is the first place below the map centre in row 0.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        host.run(300);
        LocationInfo info = send(picker);

        // One degree of latitude is about 111320 m, so 100 m north adds 100 / 111320, about
        // 0.000898 degrees, to the centre.
        double north = centre.latitude + 100 / 111320.0;
        assertEquals(north, info.getLatitude(), 1e-6);
        assertEquals(centre.longitude, info.getLongitude(), 1e-6);
        // The tapped place's address is its base address with a 100 m north suffix.
        assertEquals(AMapStandIn.address(north, centre.longitude) + "北100米", info.getAddress());
        // the map message the chat sends, as the other side reads it
        IMLocation received = ConvertUtil.getIMLocation(
                ConvertUtil.wrapLocationContent(info.getLatitude(), info.getLongitude(), info.getAddress()));
        // A delta of 0 requires the wrap-and-parse round trip to keep the latitude exact.
        assertEquals(info.getLatitude(), received.lat, 0);
        assertEquals(info.getAddress(), received.addr);
    }

    @Test
    public void afterMovingTheMapTheCentreIsSentNotTheEarlierTappedPlace() throws IOException {
        AMAPQDLocationActivity picker = openPicker();
        ListView list = picker.findViewById(R.id.lvPoiList);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        host.run(300);

        LatLng moved = new LatLng(31.24, 121.49);
        ((MapView) picker.findViewById(R.id.mMapView)).getMap().moveCamera(CameraUpdateFactory.newLatLng(moved));
        // A new search is recognised by row 0 moving to within 1e-5 degrees of the new centre.
        assertTrue("no new search", host.runUntil(() -> list.getCount() == 4
                && Math.abs(((PoiItem) list.getItemAtPosition(0)).getLatLonPoint().getLatitude() - moved.latitude) < 1e-5
                && host.window() == picker.getWindow().getDecorView(), 5000));
        LocationInfo info = send(picker);

        assertEquals(moved.latitude, info.getLatitude(), 1e-5);
        assertEquals(moved.longitude, info.getLongitude(), 1e-5);
        assertEquals(AMapStandIn.address(info.getLatitude(), info.getLongitude()), info.getAddress());
    }

    @Test
    public void showAReceivedPlaceAndNavigate() {
        String address = "上海市黄浦区人民大道200号市政府大楼";
        IMLocation location = ConvertUtil.getIMLocation(ConvertUtil.wrapLocationContent(31.2285, 121.4782, address));
        Intent intent = new Intent(host.app, AMAPShowActivity.class);
        intent.putExtra("AMAP_LATITUDE", location.lat);
        intent.putExtra("AMAP_LONGITUDE", location.lng);
        intent.putExtra("AMAP_ADDRESS", location.addr);
        AMAPShowActivity show = (AMAPShowActivity) host.launch(intent);

        MapView mapView = show.findViewById(R.id.mMapView);
        assertEquals(31.2285, mapView.getMap().getCameraPosition().target.latitude, 1e-4);
        List<Marker> markers = mapView.getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals(121.4782, markers.get(0).getPosition().longitude, 1e-6);
        // The marker title breaks the address after its first 15 characters.
        String title = address.substring(0, 15) + "\n" + address.substring(15);
        assertEquals(title, markers.get(0).getTitle());
        assertTrue(markers.get(0).isInfoWindowShown());
        assertNotNull("address not shown", host.find(title));

        // no map app on the phone: the user is told
        shadowOf(host.app).checkActivities(true);
        show.findViewById(R.id.btn_go).performClick();
        assertEquals("没有可用于导航的地图应用", host.latestToast());

        // a map app that opens geo: places
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        // Registers an activity that handles ACTION_VIEW with CATEGORY_DEFAULT for geo: URIs, so
        // the navigation intent now resolves.
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("geo");
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(maps, filter);
        show.findViewById(R.id.btn_go).performClick();
        Intent started = shadowOf(show).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The geo URI carries the place as lat,lng in both its path and its q query.
        assertEquals("geo:31.2285,121.4782?q=31.2285,121.4782", started.getDataString());
    }
}
