/*
 * Lets the user pick a place on an AMap map and returns it as the activity result. After a one-off
 * location fix arrives, the map is centred on it at zoom 17. Each camera stop not caused by
 * tapping a list row makes the map centre the chosen point. It then starts a reverse geocode of
 * that point and a page-1 POI search within 5000 metres. The geocoded address is kept as a head
 * entry, and POI pages of 20 fill a list that loads more on scroll. Sending returns the selected
 * list entry under the "location" extra with RESULT_OK.
 */
package org.x.chat;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.x.chat.adapter.MapPoiItemAdapter;
import org.x.mobile.BaseActivity;
import org.x.mobile.R;
import org.x.views.UI;

/**
 * 地图显示出位置
 */
public class MapLocationActivity extends BaseActivity implements AMap.OnMapClickListener,
        AMap.OnCameraChangeListener, PoiSearch.OnPoiSearchListener, XRecyclerView.LoadingListener,
        GeocodeSearch.OnGeocodeSearchListener, MapPoiItemAdapter.OnItemClickListener {

    private MapView mMapView;
    private AMap mAMap;
    private ImageView mIvCenter;
    private ImageButton mCurrLoactionBtn;
    private Marker mLocationMarker;
    private RelativeLayout mMapViewParent;
    private XRecyclerView mPOIRecy;
    /**
     * Backing list handed to the adapter; row positions from the adapter index straight into it,
     * and on page 1 the address entry, when present, sits at index 0.
     */
    private List<MapAddressEntry> mPoiItemList;
    /**
     * Coordinates and city code of the location fix; the city code narrows every POI search.
     */
    private double lat;
    private double lon;
    private String city;
    /**
     * Set when a list row moves the camera, so the next camera-finish callback consumes it instead
     * of reloading the list.
     */
    private boolean mIsChoose = false;
    private MapPoiItemAdapter mAdapter;
    /**
     * Point the searches and reverse geocode are centred on; it starts as the marker position and
     * then follows the map centre or the tapped row.
     */
    private LatLng mFinalChoosePosition;
    /**
     * 1-based POI page; reset to 1 for each new centre, raised by load-more and lowered again when
     * a page fails.
     */
    private int mCurrPage = 1;
    private LatLonPoint latLonPoint;
    private GeocodeSearch mGeocodeSearch;//逆编码地址
    /**
     * Formatted address of the current centre, cleared on each new centre and filled by the
     * reverse-geocode reply.
     */
    private MapAddressEntry mFirstAddressEntry;
    private ImageView mBitmapView;

    @Override
    protected int getContentView() {
        return R.layout.activity_map_location;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        header.setTitle("您当前的位置");
        header.iconHeaderPost.setVisibility(View.VISIBLE);
        header.iconPostLabel.setText("发送位置");
        header.iconPostLabel.setVisibility(View.VISIBLE);
        // Swipe-back gesture is turned off so drags stay with the map.
        getSwipeBackLayout().setEnableGesture(false);
        mMapViewParent = UI.findView(this, R.id.map_location_view_parent);
        mMapView = UI.findView(this, R.id.map_location_view);
        mIvCenter = UI.findView(this, R.id.map_location_iv_center);
        mCurrLoactionBtn = UI.findView(this, R.id.map_location_curr_btn);
        mPOIRecy = UI.findView(this, R.id.map_location_poi);
        // MapView must receive the activity's lifecycle calls, starting with onCreate here; the
        // rest are forwarded in the lifecycle overrides below.
        mMapView.onCreate(savedInstanceState);
        // The POI list only grows by pages: pull-to-refresh is off and load-more calls onLoadMore.
        mPOIRecy.setPullRefreshEnabled(false);
        mPOIRecy.setLoadingMoreEnabled(true);
        mPOIRecy.setLoadingListener(this);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        mPOIRecy.setLayoutManager(lm);
        mPoiItemList = new ArrayList<>();
        mAdapter = new MapPoiItemAdapter(this, mPoiItemList);
        mAdapter.setOnItemClickListener(this);
        mPOIRecy.setAdapter(mAdapter);
        mCurrLoactionBtn.setOnClickListener(this);
        header.iconHeaderPost.setOnClickListener(this);
        header.iconPostLabel.setOnClickListener(this);
        mBitmapView = UI.findView(this, R.id.map_location_bitmap);
    }

    @Override
    public void onItemClicked(int position) {
        // Position indexes mPoiItemList directly, so the address entry and POI rows are chosen the
        // same way.
        mFinalChoosePosition = convertToLatLng(mPoiItemList.get(position).getLatLonPoint());
        // The flag makes the camera-finish callback from the move below keep the list as it is;
        // for example tapping a row moves the camera, onCameraChangeFinish sees the flag, resets
        // it to false and runs no search.
        mIsChoose = true;
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                mFinalChoosePosition.latitude, mFinalChoosePosition.longitude), 17));
    }

    public LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }

    @Override
    protected void initData() {
        // The map is set up only inside this callback, so mAMap and its listeners stay absent
        // until the first fix arrives.
        new AMapLocationUtils().getLocationLat(this, new AMapLocationUtils.LocationLatListener() {
            @Override
            public void getLocationLat(AMapLocation aMapLocation) {
                lon = aMapLocation.getLongitude();
                lat = aMapLocation.getLatitude();
                city = aMapLocation.getCityCode();
                latLonPoint = new LatLonPoint(lat, lon);
                initAMap();
            }
        });
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Advances the page and searches around the same centre; onPoiSearched appends the
        // results, or poiSearchFaild steps the page back.
        mCurrPage++;
        searchMapPOI();
    }

    /**
     * 高德地图
     */
    private void initAMap() {
        // Map listeners are registered once; later calls, such as from the current-location
        // button, only add a marker and recentre.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.getUiSettings().setZoomControlsEnabled(false);
            mAMap.setOnMapClickListener(this);
            mAMap.setOnCameraChangeListener(this);
        }

        // Each call adds a marker at latLonPoint, the fix stored by initData, so repeated calls
        // return to that same point.
        mLocationMarker = mAMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.map_point)))
                .position(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())));

        mFinalChoosePosition = mLocationMarker.getPosition();
        // The resulting camera-finish callback starts the address and POI searches for this point.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                latLonPoint.getLatitude(), latLonPoint.getLongitude()), 17));
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Recentres on the tapped point; the camera-finish callback then makes it the chosen point
        // and reloads address and POIs.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Example: a drag ending at a new centre resets the page to 1 and runs both searches; a
        // move caused by onItemClicked only clears the flag.
        if (!mIsChoose) {
            mFinalChoosePosition = cameraPosition.target;
            // Cleared before the new reverse geocode so an address for the previous centre is not
            // put at the head of the new list.
            mFirstAddressEntry = null;
            getAddress(mFinalChoosePosition);
            // 新的中心点从第一页开始搜索
            mCurrPage = 1;
            searchMapPOI();
        } else
            mIsChoose = false;
    }

    /**
     * 搜索当前中心点周围的poi数据
     *
     */
    private void searchMapPOI() {
        // Empty keyword and type with the city code, so results are bounded by the 5000-metre
        // circle around mFinalChoosePosition rather than by text.
        PoiSearch.Query query = new PoiSearch.Query("", "", city);
        query.setPageNum(mCurrPage);
        query.setPageSize(20);// 设置每页最多返回多少条poiItem
        LatLonPoint center = new LatLonPoint(mFinalChoosePosition.latitude, mFinalChoosePosition.longitude);
        if (center != null) {
            PoiSearch poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            poiSearch.setBound(new PoiSearch.SearchBound(center, 5000, true));
            poiSearch.searchPOIAsyn();
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int resultCode) {
        // Only resultCode 1000 takes the success path; every other outcome goes to poiSearchFaild.
        if (resultCode == 1000) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                if (poiResult.getPois() != null && poiResult.getPois().size() > 0) {
                    // Page 1 replaces the list: the address entry goes first if the reverse
                    // geocode has already answered, the view scrolls to the top and row 0 is
                    // selected.
                    if (mCurrPage == 1) {
                        mPoiItemList.clear();
                        if (mFirstAddressEntry != null) mPoiItemList.add(mFirstAddressEntry);
                        mPOIRecy.scrollToPosition(0);
                        mAdapter.setSelectedIndex(0);
                    }
                    // Later pages append after the existing rows.
                    for (PoiItem poiItem : poiResult.getPois()) {
                        mPoiItemList.add(new MapAddressEntry(poiItem.getTitle(), poiItem.getSnippet(), poiItem.getLatLonPoint()));
                    }
                    mAdapter.notifyDataSetChanged();
                } else poiSearchFaild();
            } else poiSearchFaild();
        } else poiSearchFaild();
        // Called on every outcome so the load-more footer stops.
        mPOIRecy.loadMoreComplete();
    }

    private void poiSearchFaild() {
        // Rolls back the page raised by onLoadMore so the next load-more retries it; a failed page
        // 3 sets mCurrPage to 2 and the next scroll asks for 3 again, while page 1 is never
        // lowered.
        if (mCurrPage > 1) {
            mCurrPage--;
        }
    }


    @Override
    public void onPoiItemSearched(PoiItem poiItem, int resultCode) {
    }

    /**
     * 逆地理编码结果回调
     * 将格式化地址作为列表的第一项
     *
     * @param regeocodeResult 逆地理编码结果
     * @param resultCode      返回码，1000 表示成功
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        if (resultCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                // The entry uses the current centre rather than a point from the result, and is
                // shown only when a page-1 POI result rebuilds the list.
                mFirstAddressEntry = new MapAddressEntry(addressName, "", new LatLonPoint(mFinalChoosePosition.latitude, mFinalChoosePosition.longitude));
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

    }

    /**
     * 根据经纬度逆地理编码获取该点的地址
     *
     * @param latLonPoint 中心点的经纬度
     */
    public void getAddress(LatLng latLonPoint) {
        // 200-metre search radius, with coordinates given in AMap's own system ("autonavi").
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLonPoint.latitude, latLonPoint.longitude), 200, "autonavi");
        // One GeocodeSearch is created lazily and reused; replies arrive in onRegeocodeSearched.
        if (mGeocodeSearch == null) {
            mGeocodeSearch = new GeocodeSearch(this);
            mGeocodeSearch.setOnGeocodeSearchListener(this);
        }
        //异步查询传进的中心点附近
        mGeocodeSearch.getFromLocationAsyn(query);
    }


    @Override
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.map_location_curr_btn:
                // Adds a marker and recentres on the stored fix; the camera-finish callback then
                // reloads the list.
                initAMap();
                break;
            case R.id.headerIconPost:
            case R.id.headerPostLabel:
                // Sends only when the list has rows and the adapter's selected index falls inside
                // it.
                if (mAdapter != null && mPoiItemList.size() > 0
                        && mAdapter.getSelectedIndex() < mPoiItemList.size()) {
                    Intent intent = new Intent();
                    intent.putExtra("location", mPoiItemList.get(mAdapter.getSelectedIndex()));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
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
    protected void onDestroy() {
        super.onDestroy();
        // Resets ChatFragment's static locationFlag when this screen is destroyed.
        ChatFragment.locationFlag = false;
        mMapView.onDestroy();
    }
}
