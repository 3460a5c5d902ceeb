/*
 * Shows one location passed in the launching Intent on a 2D map and offers navigation to it.
 * onCreate forwards the lifecycle to the MapView and calls setUpMap, which reads the
 * AMAP_LATITUDE, AMAP_LONGITUDE and AMAP_ADDRESS extras, centers the camera at zoom 15 and, when
 * an address is given, adds a marker whose info window shows it. The go button passes the same
 * stored coordinates to AMapUtil.openNavigation.
 */
package com.calrerex.amaplocation;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

/**
 * 这里集成的是2D地图
 */
public class AMAPQDShowActivity extends AppCompatActivity
        implements  AMap.OnCameraChangeListener {

    public static final String TAG = AMAPQDShowActivity.class.getSimpleName();

    private AMap mAMap;
    private MapView mMapView;


    /**
     * 定位点
     */
    double dbLat = 0;
    /**
     * Filled from the Intent in setUpMap before the go button can be tapped; a missing extra
     * leaves 0.
     */
    double dbLng = 0;

    protected Toolbar mToolBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amap_show);
        mMapView = (MapView) findViewById(R.id.mMapView);

        mMapView.onCreate(savedInstanceState);

        // The toolbar id comes from the devkit library's resources rather than this module's R.
        mToolBar = (Toolbar) findViewById(com.selrivex.devkit.R.id.toolbar);
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            if (displayHomeAsUpEnable()) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }


        if (mAMap == null) {
            mAMap = mMapView.getMap();
            setUpMap();
        }

        findViewById(R.id.btn_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AMapUtil.openNavigation(dbLat,dbLng,AMAPQDShowActivity.this);

            }
        });
    }

    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
        myLocationStyle.strokeColor(Color.BLACK);
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
        myLocationStyle.strokeWidth(1.0f);
        mAMap.setMyLocationStyle(myLocationStyle);


         dbLat = getIntent().getDoubleExtra("AMAP_LATITUDE",0);
         dbLng = getIntent().getDoubleExtra("AMAP_LONGITUDE",0);
        String addr = getIntent().getStringExtra("AMAP_ADDRESS");



        // A value of exactly 0 in either coordinate, including from a missing extra, leaves the
        // map at its default view with no marker.
        if(0 !=dbLat && 0!=dbLng){
            LatLng latLng = new LatLng(dbLat, dbLng);
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));

            StringBuilder sb = new StringBuilder(addr != null ? addr : "");
            // Long addresses are split after the 15th character so the title wraps; e.g. a
            // 20-character address becomes 15 characters, a newline, then 5.
            if(sb.length() >15){

                sb.insert(15,"\n");
            }

            // The marker and its open info window appear only when a non-empty address was
            // supplied.
            if(!TextUtils.isEmpty(addr))
            mAMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(sb.toString())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding))
                    .draggable(true)).showInfoWindow();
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
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showToast(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public boolean displayHomeAsUpEnable() {
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {

    }
}
