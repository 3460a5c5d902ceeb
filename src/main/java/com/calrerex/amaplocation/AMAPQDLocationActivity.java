/*
 * Lets the user pick a location on a 2D AMap map and returns it to the calling screen. When the
 * map activates this activity as its location source, one high-accuracy fix is taken, cached in
 * preferences and used to zoom in. Each time the camera then settles on a new center, a reverse
 * geocode fills the list with a "current location" entry followed by nearby POIs. Tapping an entry
 * selects it and recenters the map without starting another search. The send menu item downloads a
 * static map image of the selection, saves it through FileHelper and finishes with the
 * LocationInfo as the result.
 */
package com.calrerex.amaplocation;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvilia.rtc.core.utils.PrefsUtil;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 这里集成的是2D地图
 */
public class AMAPQDLocationActivity extends AppCompatActivity
        implements LocationSource, AMapLocationListener, AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener, AdapterView.OnItemClickListener {

    public static final String TAG = AMAPQDLocationActivity.class.getSimpleName();

    private AMap mAMap;
    private MapView mMapView;
    private OnLocationChangedListener mOnLocationChangedListener;
    private AMapLocationClient mAMapLocationClient;
    private AMapLocationClientOption mAMapLocationClientOption;

    /**
     * Set after the first successful fix; until then camera moves do not start reverse geocoding,
     * so the initial move to cached coordinates in setUpMap triggers no search.
     */
    private boolean mLocationFinished;
    private boolean mGeoSearching;
    /**
     * Set by a list tap just before it moves the camera, so the next camera-finish callback skips
     * the search; that callback always resets it to false.
     */
    private boolean mFromPoiSearch;

    /**
     * Zoom of the last settled camera, reused when recentering on a tapped entry so a tap keeps
     * the user's zoom level.
     */
    private float mLastZoom;
    /**
     * Center of the last searched position; a settle on the same center does not search again.
     */
    private LatLng mLastLatLng;
    private ProgressDialog mProgressDialog;
    private GeocodeSearch mGeocodeSearch;
    private LatLonPoint mLatLonPoint;
    private PoiAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; after a successful reverse geocode, index 0 holds the
     * generated current-location entry.
     */
    private List<PoiItem> mListPoi;


    /**
     * mLocationInfo is the user's selection and is null once the map has moved since the last tap;
     * mDefaultLocationInfo is built from the latest reverse geocode and is the fallback when
     * sending.
     */
    private LocationInfo mLocationInfo,mDefaultLocationInfo;

    private TextView m_tvLoading;
    private ListView m_lvPoi;

    protected Toolbar mToolBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_location);

        /* 设置用户已经同意隐私合规政策方法，请在调用地图或者定位功能之前，否则会出现请设置这个属性为true，否则会出现地图未授权，导致无法加载等问题。
         *true表示已经获取用户同意；如果isContains设置为false，此函数无效，也就是说回调不会成功；
         */
         ServiceSettings.updatePrivacyShow(this, true, true);
         /* 如果开发者使用除了显示地图和POI搜索以外的功能时，需要此方法，并且开发者需要在隐私政策中告知用户sdk会申请位置信息权限；
         true代表用户已经阅读并同意了隐私政策
         */
         ServiceSettings.updatePrivacyAgree(this, true);
         AMapLocationClient.updatePrivacyShow(this, true, true);
         AMapLocationClient.updatePrivacyAgree(this, true);


        mMapView = (MapView) findViewById(R.id.mMapView);
        m_tvLoading = (TextView) findViewById(R.id.tv_loading);
        m_lvPoi = (ListView) findViewById(R.id.lvPoiList);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            if (displayHomeAsUpEnable()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // MapView needs the activity lifecycle forwarded, starting with the saved state here; the
        // matching calls in onResume, onPause, onSaveInstanceState and onDestroy keep it in step.
        mMapView.onCreate(savedInstanceState);

        mProgressDialog = new ProgressDialog(this);

        try {
            mGeocodeSearch = new GeocodeSearch(this);
        } catch (AMapException e) {
            e.printStackTrace();
        }
        mGeocodeSearch.setOnGeocodeSearchListener(this);

        mListPoi = new ArrayList<>();
        mAdapter = new PoiAdapter(getApplicationContext(), mListPoi);
        // While the list is empty the loading text stands in its place; reverseGeoCode and
        // loadPoiFailure change that text to show progress or failure.
        m_lvPoi.setEmptyView(m_tvLoading);
        m_lvPoi.setAdapter(mAdapter);
        m_lvPoi.setOnItemClickListener(this);

        // Enabling my-location with this activity as LocationSource is what leads the map to call
        // activate() and start locating.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            setUpMap();
        }
    }

    /**
     * Styles the my-location dot, makes this activity the location source and camera listener, and
     * opens at the last cached fix at zoom 15 so the map is not blank while a new fix is taken.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        mAMap.setMyLocationStyle(myLocationStyle);

        mAMap.setLocationSource(this);
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        mAMap.setMyLocationEnabled(true);
        mAMap.setOnCameraChangeListener(this);

        String locationLat = PrefsUtil.getString(getApplicationContext(),"location","lat");
        String locationLng = PrefsUtil.getString(getApplicationContext(),"location","lng");

        // Both cached strings must be present; onLocationChanged writes them with String.valueOf,
        // so parseDouble reads them back.
        if (!TextUtils.isEmpty(locationLat) && !TextUtils.isEmpty(locationLng)) {

            mAMap.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            new LatLng(Double.parseDouble(locationLat),Double.parseDouble(locationLng)),
                            15.0f));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // Stops and releases the location client; because the client is reset to null, a later
        // activate() builds a new one.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.amap_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send_location) {
            // With no current selection (nothing tapped, or the map moved since), sending falls
            // back to the reverse-geocoded default; if neither exists the item does nothing.
            if(mLocationInfo == null){
                mLocationInfo = mDefaultLocationInfo;
            }

            if(mLocationInfo !=null){
                AsyncHttpClient httpClient = new AsyncHttpClient();
                // Final copy so the callbacks act on the selection that was current when the
                // request started, even if mLocationInfo changes meanwhile.
                final LocationInfo selectedLocationInfo = mLocationInfo;
                // Requests a 300x300 image at zoom 13 with a marker on the selection; the format
                // takes longitude as %1$s and latitude as %2$s, used for both the center and the
                // marker.
                String url = String.format("http://restapi.amap.com/v3/staticmap?location=%1$s,%2$s&zoom=13&size=300*300&markers=mid,,A:%1$s,%2$s&key=YOUR_AMAP_WEB_KEY",mLocationInfo.getLongitude(),mLocationInfo.getLatitude());
                showDialog(getString(R.string.amap_wait));
                httpClient.get(url, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                        // Only HTTP 200 is treated as an image; the body bytes are written to
                        // storage and the saved path becomes the thumbnail.
                        if(statusCode == 200){
                            FileHelper fileHelper = FileHelper.getInstance();
                            fileHelper.initialize(getApplicationContext(), new FileHelper.FileOperateHandler() {
                                @Override
                                public void onSuccess(String filePath) {
                                    dismissDialog();
                                    selectedLocationInfo.setThumbnail(filePath);
                                    Intent intent = new Intent();
                                    // Returns the selection under "AMAP_RESULT" with RESULT_OK and
                                    // closes the picker; on any failure path the dialog closes and
                                    // the user stays here.
                                    intent.putExtra("AMAP_RESULT",selectedLocationInfo);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }

                                @Override
                                public void onFailure(String errMsg) {
                                    dismissDialog();
                                    showToast(errMsg);
                                }
                            }).save2SdCard(responseBody);

                        }else{
                            dismissDialog();
                            showToast(getString(R.string.amap_send_faild));
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        error.printStackTrace();
                        dismissDialog();
                        showToast(getString(R.string.amap_send_faild));
                    }
                });


            }


        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // Ignores fixes that arrive after deactivate() has cleared the map's listener.
        if (mOnLocationChangedListener == null || aMapLocation == null) {
            return;
        }

        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // Setting this before the zoom lets the camera-finish callback that follows start the
            // first reverse geocode.
            mLocationFinished = true;
            mOnLocationChangedListener.onLocationChanged(aMapLocation);
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));

            /**
             * 保存当前位置信息
             */

            PrefsUtil.putString(getApplicationContext(),"location","lat",String.valueOf(aMapLocation.getLatitude()));
            PrefsUtil.putString(getApplicationContext(),"location","lng",String.valueOf(aMapLocation.getLongitude()));



            // Only one fix is needed, so the client stops after the first success; later searches
            // come from camera moves, not new fixes.
            if (mAMapLocationClient.isStarted()) {
                mAMapLocationClient.stopLocation();
            }

        } else {
            String errorText = "Location Failed: " + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
            Log.e("AmapErr", errorText);
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mOnLocationChangedListener = onLocationChangedListener;
        if (mAMapLocationClient == null) {
            try {
                mAMapLocationClient = new AMapLocationClient(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAMapLocationClientOption = new AMapLocationClientOption();
            mAMapLocationClient.setLocationListener(this);
            mAMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mAMapLocationClient.setLocationOption(mAMapLocationClientOption);
            mAMapLocationClient.startLocation();
        }

    }

    @Override
    public void deactivate() {
        mOnLocationChangedListener = null;
        if (mAMapLocationClient != null) {
            mAMapLocationClient.stopLocation();
            mAMapLocationClient.onDestroy();
        }
        mAMapLocationClient = null;
    }

    private void showToast(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a cancelable spinner; reverse geocoding and sending open it, and their result
     * callbacks dismiss it.
     */
    public void showDialog(String msg) {
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }

    public void showDialog() {
        showDialog(getString(R.string.amap_loading));
    }

    public void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void loadPoiSuccess() {

        mAdapter.notifyDataSetChanged();

    }

    /**
     * Clears the list so the empty view, now showing the failure text, takes its place.
     */
    public void loadPoiFailure() {

        m_tvLoading.setText(getString(R.string.amap_load_failed));

        mListPoi.clear();


        mAdapter.notifyDataSetChanged();


    }

    /**
     * Starts a forward geocode of an address within an area; the result arrives in
     * onGeocodeSearched, which dismisses the dialog.
     */
    private void geoCode(String addressName, String area) {
        showDialog();
        GeocodeQuery geocodeQuery = new GeocodeQuery(addressName, area);
        mGeocodeSearch.getFromLocationNameAsyn(geocodeQuery);// 设置异步地理编码请求
    }

    /**
     * 逆地理编码
     */
    private void reverseGeoCode(LatLonPoint latLonPoint) {
        showDialog();
        // m_tvLoading is the list's empty view, so this text shows only while the list has no
        // entries.
        m_tvLoading.setText(getString(R.string.amap_loading2));
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0f,GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        mGeocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

        LatLng target = cameraPosition.target;
        mLastZoom = cameraPosition.zoom;
        // Searches only when the center changed, the first fix is done, and the move was not
        // caused by a list tap; e.g. tapping entry 3 sets mFromPoiSearch, its moveCamera lands
        // here, the search is skipped and the flag is reset.
        if (!target.equals(mLastLatLng) && mLocationFinished && !mFromPoiSearch) {
            // The previous selection is dropped because it no longer matches the new center.
            m_lvPoi.clearChoices();
            mLocationInfo = null;
            mLastLatLng = target;
            /**
             * 如果地图有位移 重新搜索附近信息
             */

            reverseGeoCode(new LatLonPoint(target.latitude, target.longitude));
        }
        mFromPoiSearch = false;

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {

        dismissDialog();

        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            // A result without a formatted address is treated the same as a failed request.
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress formatAddressResult = regeocodeResult.getRegeocodeAddress();

                List<PoiItem> poiItems = formatAddressResult.getPois();
                mListPoi.clear();
                // POIs from the response replace the list; the current-location entry is then
                // inserted at index 0, which onItemClick relies on.
                mListPoi.addAll(poiItems);

                LatLonPoint latLonPoint = regeocodeResult.getRegeocodeQuery().getPoint();
                String s = getString(R.string.amap_location);
                String addressDetail = formatAddressResult.getFormatAddress() + getString(R.string.amap_nearby);
                // The generated entry uses the queried point rather than any POI position, with
                // the location label as title and the formatted address plus the nearby suffix as
                // snippet.
                PoiItem poiItem = new PoiItem("location",latLonPoint,s,addressDetail);
                mListPoi.add(0,poiItem);

                mDefaultLocationInfo = new LocationInfo(latLonPoint.getLatitude(),latLonPoint.getLongitude(),formatAddressResult.getFormatAddress());

                loadPoiSuccess();

            } else {
                loadPoiFailure();

            }

        } else {
            loadPoiFailure();

        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
        dismissDialog();
        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null) {
                int address = geocodeResult.getGeocodeAddressList().size();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Index 0 maps to the default location built in onRegeocodeSearched; any other row gets a
        // LocationInfo whose address is its snippet followed by its title.
        PoiItem poiItem = mListPoi.get(i);

        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
        // Must be set before moveCamera so the camera-finish callback keeps the current list and
        // selection instead of searching again.
        mFromPoiSearch = true;

        if(i ==0){
            // 第一项是根据定位结果生成的位置
            mLocationInfo = mDefaultLocationInfo;
        }else{
            mLocationInfo = new LocationInfo(latLonPoint.getLatitude(),latLonPoint.getLongitude(),poiItem.getSnippet() + poiItem.getTitle());

        }

        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()),
                mLastZoom));

    }

    /**
     * Read once in onCreate to decide whether the toolbar shows an up arrow; a subclass can
     * override it to return false.
     */
    public boolean displayHomeAsUpEnable() {
        return true;
    }
}
