/*
 * Shows a fixed map image as a tile view, places a pin for each point of interest on it by
 * converting latitude and longitude to pixels, and moves a walker pin as GPS fixes arrive. Points
 * of interest come from a network request or, in offline mode, from a bundled JSON file; loadData
 * hands off to loadFloor, which downloads the map image, loads it into the tile view and then
 * calls addItems to place pins and fill the bottom pager. The pager, the pins and the arrow icons
 * stay in step through shared index fields, and a tap on a pin or a page change selects the
 * matching one on the other side. Location updates start once pins exist, and listening is bound
 * to resume and pause.
 */
package com.synelin.proximity.map;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.base.views.TintImageView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.Dialogs;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.LocManager;
import com.torroro.framework.util.LocManagerListener;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.torroro.framework.util.ResourceUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.view.ClickableViewPager;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.modules.tileview.TileView;
import com.synelin.proximity.modules.tileview.markers.MarkerLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapGpsFragment extends AppFragment {

    /**
     * Bounds of the map in degrees times one million: the x pair bounds latitude and the y pair
     * bounds longitude, and the pixel converters below use them as a linear range.
     */
    private double _GPSx_end = 47439017, _GPSx_start = 47404550, _GPSy_end = 9385306, _GPSy_start = 9319732;
    private RelativeLayout tileLayout = null;
    private TileView tileView = null;
    private ImageView iconLeft = null, iconRight = null;
    private TintImageView floorSelect = null, myPos = null;
    private BaseTextView distanceText = null;
    private LinearLayout itemsLayout = null;
    private ClickableViewPager itemsPager = null;
    private MapPagerAdapter2 adapter = null;
    /**
     * Last scroll state reported by the pager; item clicks only navigate when it is 0, the idle
     * state of ViewPager.
     */
    private int state = 0;
    private ArrayList<Integer> ids = null;
    /**
     * hasIds means a list of ids came in the arguments; nearShowed makes the nearest-item
     * selection run only once; userNotified limits the off-map toast to once per stay outside the
     * bounds.
     */
    private boolean hasIds = false, nearShowed = false, isGuide = false, userNotified = false;
    /**
     * items holds everything parsed from the map data, floorItems only the entries that got a pin,
     * in pin order, so a pin's tag is its index in floorItems.
     */
    private ArrayList<BaseItem> items, floorItems;
    private MapFloorLoader loader = null;
    private BaseImageView imageView = null;
    private MapPin userPin = null;
    private int bitmapWidth,  bitmapHeight;
    /**
     * Scale from the fixed bitmap size to the width the loader reports, applied to every pixel
     * position before it reaches the tile view.
     */
    private float rate;
    /**
     * While true, each GPS fix scrolls the map to the walker; a pan clears it and the myPos button
     * sets it again.
     */
    private boolean needMyPos = true;

    public MapGpsFragment() {
        layoutId=R.layout.fragment_gps_map;
    }

    private LocManagerListener locManagerListener = new LocManagerListener() {
        @Override
        public void onNewLocation(Location loc) {
            // Fixes from network or other providers are dropped, so the walker only moves on GPS
            // fixes.
            if (loc.getProvider().equals(LocationManager.GPS_PROVIDER) == false) {
                return;
            }

            double x = loc.getLatitude() * 1000000;
            double y = loc.getLongitude() * 1000000;

            // A fix outside the bounds hides the distance label and the myPos button; on the first
            // such fix the walker pin is parked at -200,-200 and a toast is shown, and later fixes
            // outside stay silent until one falls inside again.
            if(x < _GPSx_start || x > _GPSx_end || y < _GPSy_start || y > _GPSy_end){
                distanceText.setVisibility(View.GONE);
                myPos.setVisibility(View.GONE);
                if (userNotified == false) {
                    userNotified = true;
                    tileView.moveMarker(userPin, -200, -200);
                    Dialogs.create()
                            .setText(getString(R.string.not_on_map))
                            .showToast(getActivity());
                }
                return;
            }

            // Reset so that leaving the map area again after coming back shows the toast again.
            userNotified = false;

            final float lx = gpsToPixelX(loc.getLongitude()) * rate;
            final float ly = gpsToPixelY(loc.getLatitude()) * rate;
            // gpsToPixelX takes longitude and gpsToPixelY takes latitude, matching the bounds each
            // one divides by.
            tileView.moveMarker(userPin, lx, ly);
            if(needMyPos){
                // Posted so the scroll runs on the view's message queue rather than inside the
                // location callback.
                tileView.post(new Runnable() {
                    @Override
                    public void run() {
                        tileView.scrollToAndCenter(lx,ly);
                    }
                });
            }
            // Any failure here, such as floorItems or adapter still null before the floor loads or
            // coordinates that do not parse, only skips the distance label for this fix.
            try {
                int index = itemsPager.getCurrentItem();
                int f;
                // Maps the looping pager index to a floorItems index; with getRealCount 5, index 7
                // gives 2, index 3 gives -2 and becomes 4, and index 12 gives 7 and becomes 0.
                if (adapter.isOne == false) {
                    f = index - adapter.getRealCount();
                    if (f < 0) {
                        f = adapter.getRealCount() - 1;
                    } else if (f > adapter.getRealCount() - 1) {
                        f = 0;
                    }
                } else {
                    f = 0;
                }

                double lat = Double.parseDouble(floorItems.get(f).map_lat);
                double lng = Double.parseDouble(floorItems.get(f).map_lng);
                Location location = new Location("asd");
                location.setLatitude(lat);
                location.setLongitude(lng);
                // Location.distanceTo returns metres as a float; the cast truncates it, so 12.9
                // shows as 12.
                int distance = (int) loc.distanceTo(location);
                distanceText.setVisibility(View.VISIBLE);
                distanceText.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).menuSelectedColor));
                distanceText.setText(String.format(getString(R.string.distance), distance + ""));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs once when ids were passed in: selects the item closest to the first usable GPS
            // fix.
            if (hasIds && nearShowed == false) {
                nearShowed = true;
                int minIndex = 0, minLength = Integer.MAX_VALUE;
                for (int i = 0; i < floorItems.size(); i++) {
                    // Items without both coordinates are skipped; if none has them, minIndex stays
                    // 0 and the first item is selected.
                    if (floorItems.get(i).map_lat == null || floorItems.get(i).map_lng == null) {
                        continue;
                    }
                    double lat = Double.parseDouble(floorItems.get(i).map_lat);
                    double lng = Double.parseDouble(floorItems.get(i).map_lng);
                    Location location = new Location("asd");
                    location.setLatitude(lat);
                    location.setLongitude(lng);
                    int distance = (int) loc.distanceTo(location);
                    // Strict comparison keeps the earlier item on ties.
                    if (minLength > distance) {
                        minLength = distance;
                        minIndex = i;
                    }
                }

                itemsLayout.setVisibility(View.VISIBLE);
                itemsPager.setCurrentItem(minIndex);
                changeIcons();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The optional "data" argument is a list of item ids that limits which pins are shown and,
        // when it has one entry, which item starts selected.
        if(getArguments().containsKey("data")) {
            ids = (ArrayList<Integer>) getArguments().getSerializable("data");
            hasIds  = true;
        }

        iconLeft.setColorFilter(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
        iconRight.setColorFilter(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
        itemsPager.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
        itemsPager.addOnPageChangeListener(pageListener);
        // Starts the load chain; pins, the adapter and location updates only exist after loadFloor
        // and addItems finish.
        loadData();

        floorSelect.setVisibility(View.GONE);
        addClick("iconLeft", "iconRight", "myPos");
        distanceText.setVisibility(View.GONE);
        myPos.setVisibility(View.GONE);
    }

    @Override
    protected void onViewClicked(View v) {
        // Arrows step the pager by one page; myPos hides itself and turns following back on, so
        // the next GPS fix recenters the map.
        switch (v.getId()){
            case R.id.iconLeft:
                paging(-1);
                break;
            case R.id.iconRight:
                paging(1);
                break;
            case R.id.myPos:
                myPos.setVisibility(View.GONE);
                needMyPos = true;
                break;
        }
    }

    public void loadData(){
        showLoading();
        // Both branches build items the same way: each top-level key is an item type and each
        // object in its array becomes a BaseItem tagged with that key; values that are not arrays
        // are skipped.
        if(AppApplication.app.isOfflineMode() == false) {
            RequestManager.getMap(getString(R.string.lang), getActivity()).run(AppApplication.app, new RequestCallback() {
                @Override
                public void onSuccess(RequestSuccessResult result) {
                    hideLoading();
                    JSONObject obj = result.getJsonObjectData();
                    items = new ArrayList<>();
                    try {
                        Iterator<String> iter = obj.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            JSONArray arrTemp = obj.optJSONArray(key);
                            if(arrTemp != null){
                                for (int i = 0; i < arrTemp.length(); i++)
                                    items.add(new BaseItem(key, arrTemp.getJSONObject(i)));
                            }
                        }
                    }
                    catch (Exception ex) { ex.printStackTrace(); }
                    loadFloor();
                }

                @Override
                public void onFail(RequestFailResult result) {
                    // On failure loadFloor is not called, so no map, pins or location updates
                    // appear.
                    hideLoading();
                    showError();
                }
            });
        } else {
            hideLoading();
            // If the file does not parse, obj stays null, obj.keys() throws, the catch below takes
            // it, and the map loads with an empty item list.
            String data = AppGlobals.ReadMessage(getActivity(), "map.json");
            JSONObject obj=null;
            try{
                obj = new JSONObject(data);
            }catch (JSONException ex){
                ex.printStackTrace();
            }
            items = new ArrayList<>();
            try {
                Iterator<String> iter = obj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    JSONArray arrTemp = obj.optJSONArray(key);
                    if(arrTemp != null){
                        for (int i = 0; i < arrTemp.length(); i++)
                            items.add(new BaseItem(key, arrTemp.getJSONObject(i)));
                    }
                }
            }
            catch (Exception ex) { ex.printStackTrace(); }
            loadFloor();
        }
    }

    /**
     * Linear map from longitude to pixel column; with bitmapWidth 3056, a longitude whose value
     * times one million is 9352519, halfway between the y bounds, gives column 1528.
     */
    private int gpsToPixelX(double a)
    {
        return (int)(bitmapWidth * (a * 1000000 - _GPSy_start) / (_GPSy_end - _GPSy_start));
    }
    /**
     * Linear map from latitude to pixel row with the axis flipped, since rows grow downward: the
     * lower x bound gives row bitmapHeight, 2373, and the upper bound gives row 0.
     */
    private int gpsToPixelY(double b)
    {
        return (int)(bitmapHeight - bitmapHeight * (b * 1000000 - _GPSx_start) / (_GPSx_end - _GPSx_start));
    }

    /**
     * Rebuilds the tile view, hides the pager and clears the image before the download, so a
     * second call starts from a blank map.
     */
    private void loadFloor(){
        addNewTileView();
        itemsLayout.setVisibility(View.GONE);
        imageView.setImageBitmap(null);
        imageView.setReadyListener(new BaseImageView.ReadyListener() {
            @Override
            public void onReady() {
                String filename = imageView.getFileName();
                // The loader works from the file the image view saved and fills the new tile view.
                loader = new MapFloorLoader(getActivity(), filename , tileView);

                loader.setMapFloorLoaderListener(new MapFloorLoader.MapFloorLoaderListener() {
                    @Override
                    public void onFloorLoaded(int width, int height) {
                        // Fixed size of the map bitmap that the GPS bounds line up with; the
                        // loaded width is compared to it.
                        bitmapWidth = 3056;
                        bitmapHeight = 2373;
                        // rate must be set before addItems, which multiplies every pin position by
                        // it; a loaded width of 1528 gives rate 0.5.
                        rate = width / (float)bitmapWidth;
                        tileView.setMarkerTapListener(markerTapListener);
                        tileView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so that the tile view has its size before the scroll uses
                                // getWidth and getHeight.
                                tileView.scrollTo(tileView.getWidth(), tileView.getHeight() / 2);
                            }
                        });
                        addItems();
                    }
                });

                // loader.execute is sent to the UI thread because onReady may be called from
                // another thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loader.execute();
                    }
                });
            }
        });
        // The ready listener above fires once this download finishes.
        imageView.downloadImage(ConfigManager.getInstance().getConfig(AppApplication.app).map_for_gps_offline_mode);
    }

    private void addItems(){
        // Rebuilt on every floor load, so tags and pager pages match the pins of the current tile
        // view.
        floorItems = new ArrayList<>();
        if(items != null && items.size() > 0){
            // With ids, pins follow the order of ids; an id with no match is skipped and a
            // repeated id adds a second pin for the same item.
            if(hasIds && ids.size() > 0){
                for(Integer id : ids){
                    for(int i=0;i<items.size();i++){
                        BaseItem  item = items.get(i);
                        if(item.id == id){
                            MapPin marker = new MapPin(getActivity());
                            // The tag is the index this item will get in floorItems, which the tap
                            // listener uses as the pager page.
                            marker.setTag(floorItems.size());
                            if(isGuide){
                                // The number shown is i + 1, the item's position in items, not its
                                // position in floorItems.
                                marker.setNumber(i + 1, GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
                            } else if(item.type.equals("exhibits")){
                                marker.setPin();
                            } else {
                                marker.setPin(ResourceUtils.getDrawableId("ic_poi_simple2", AppApplication.app));
                            }
                            // An item missing either coordinate is placed at pixel 0,0 at the top
                            // left.
                            float _x = 0, _y = 0;
                            if(item.map_lat != null && item.map_lng != null){
                                _x = gpsToPixelX(Double.parseDouble(item.map_lng)) * rate;
                                _y = gpsToPixelY(Double.parseDouble(item.map_lat)) * rate;
                            }
                            tileView.addMarker(marker, _x , _y, null, null);
                            floorItems.add(item);
                            // Only the first item with a matching id is used for each id.
                            break;
                        }
                    }
                }
            } else {
                for(int i=0;i<items.size();i++){
                    BaseItem  item = items.get(i);
                    MapPin marker = new MapPin(getActivity());
                    marker.setTag(floorItems.size());
                    if(isGuide){
                        marker.setNumber(i + 1, GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
                    } else if(item.type.equals("exhibits")){
                        marker.setPin();
                    } else {
                        marker.setPin(ResourceUtils.getDrawableId("ic_poi_simple2", AppApplication.app));
                    }
                    float _x = 0, _y = 0;
                    if(item.map_lat != null && item.map_lng != null){
                        _x = gpsToPixelX(Double.parseDouble(item.map_lng)) * rate;
                        _y = gpsToPixelY(Double.parseDouble(item.map_lat)) * rate;
                    }
                    tileView.addMarker(marker, _x , _y, null, null);
                    floorItems.add(item);
                }
            }
        }

        // The adapter gets the same list that the pin tags index into.
        adapter = new MapPagerAdapter2(getActivity().getSupportFragmentManager(), floorItems);
        itemsPager.setAdapter(adapter);
        itemsPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Same looping index mapping as in the location listener, so a click on any copy
                // opens the same item.
                if(adapter.isOne == false){
                    position -= adapter.getRealCount();
                    if (position < 0) {
                        position = adapter.getRealCount() - 1;
                    } else if (position > adapter.getRealCount() - 1) {
                        position = 0;
                    }
                } else {
                    position = 0;
                }

                // Clicks that arrive while the pager is dragging or settling are ignored.
                if (state == 0){
                    BaseItem item = floorItems.get(position);
                    // Marks in the prefs that the next screen was opened from the map.
                    Prefs.getInstance(AppApplication.app).setBoolean("comeFromMap", true);
                    NavigationUtils.create()
                            .setContext(AppApplication.app)
                            .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setAction(AppGlobals.CATEGORY_ACTION)
                            .addData("contentId", item.id + "")
                            .addData("contentType", item.type)
                            .addData("contentTitle", item.title)
                            .navigate();
                }
            }
        });

        userNotified = false;
        // The walker pin gets tag -1 so that taps on it are ignored, and it starts at -200,-200
        // until a fix inside the bounds moves it.
        userPin = new MapPin(getActivity());
        userPin.setTag(-1);
        userPin.setPin(ResourceUtils.getDrawableId("walker", AppApplication.app));
        tileView.addMarker(userPin, -200, -200, null, null);
        // Location updates start only after the walker pin exists, since the listener moves it;
        // the listener itself is added in onResume.
        LocManager.getInstance(AppApplication.app).start(AppApplication.app,false);

        // With exactly one id, that item is selected at once; with several, the nearest one is
        // picked on the first GPS fix instead.
        if(ids != null && ids.size() == 1){
            int id = ids.get(0);
            for(int i=0;i<floorItems.size();i++){
                if(floorItems.get(i).id == id){
                    selectItem(i);
                    break;
                }
            }
        }

        // The info screen opens once, while either flag is still at its default of true, and both
        // flags are then set to false so it does not show again.
        if(Prefs.getInstance(AppApplication.app).getBoolean("mapinfo", true) || Prefs.getInstance(AppApplication.app).getBoolean("mapinfotour", true)){
            if(Prefs.getInstance(AppApplication.app).getBoolean("mapinfo", true)){
                Prefs.getInstance(AppApplication.app).setBoolean("mapinfo", false);
            }
            if(Prefs.getInstance(AppApplication.app).getBoolean("mapinfotour", true)){
                Prefs.getInstance(AppApplication.app).setBoolean("mapinfotour", false);
            }
            Intent intent = new Intent(getActivity(), MapInfo.class);
            // More than one id gets the tour text, otherwise the general map text.
            if(ids != null && ids.size() > 1){
                intent.putExtra("description" , ConfigManager.getInstance().getConfig(AppApplication.app).map_popup_tour.getLanguageString(AppApplication.app));
            }else{
                intent.putExtra("description", ConfigManager.getInstance().getConfig(AppApplication.app).map_popup.getLanguageString(AppApplication.app));
            }
            startActivity(intent);
        }
    }

    /**
     * The page change callback is posted so it runs after the pager has settled on the new page,
     * selecting and centering the matching pin.
     */
    private void selectItem(final int index){
        itemsLayout.setVisibility(View.VISIBLE);
        itemsPager.setCurrentItem(index);
        itemsPager.post(new Runnable() {
            @Override
            public void run() {
                pageListener.onPageSelected(index);
            }
        });
        changeIcons();
    }

    public void addNewTileView(){
        // The old tile view is destroyed before a new one replaces it in the layout.
        if(tileView != null){
            tileView.setVisibility(View.GONE);
            tileView.destroy();
        }
        tileLayout.removeAllViews();
        tileView = new TileView(AppApplication.app);
        tileLayout.addView(tileView);
        tileView.setPanUpdateListener(new TileView.PanUpdateListener() {
            @Override
            public void onPanStart() {
                // Any pan by the user stops the map following the walker and shows the button that
                // brings following back.
                myPos.setVisibility(View.VISIBLE);
                needMyPos = false;
            }

            @Override
            public void onPanEnd() {
                // After a pan, the selected state of the selected pin is set again.
                if (tileView.getMarkerLayout().getSelectedMarker() != null) {
                    ((MapPin) tileView.getMarkerLayout().getSelectedMarker()).setSelected();
                }
            }
        });
    }

    /**
     * Moves only within 0 to getCount() - 1; a step past either end is dropped rather than
     * wrapped.
     */
    private void paging(int direction){
        int current = itemsPager.getCurrentItem();
        int maxCount = adapter.getCount() - 1;
        if(current + direction >= 0 && current + direction <= maxCount){
            itemsPager.setCurrentItem(current + direction);
        }
    }

    private MarkerLayout.MarkerTapListener markerTapListener = new MarkerLayout.MarkerTapListener() {
        @Override
        public void onMarkerTap(View view) {
            // Tags are floorItems indexes, or -1 for the walker pin.
            int index = (int) view.getTag();
            if(index != -1){
                itemsLayout.setVisibility(View.VISIBLE);
                // The tag is passed straight to the pager as the page index.
                itemsPager.setCurrentItem(index);
                changeIcons();
            }
        }

        @Override
        public void onMapTap() {
            // Tapping the map outside a pin hides the item pager.
            itemsLayout.setVisibility(View.GONE);
        }
    };

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The looping adapter repeats its items; jump back into the middle copy when leaving it
            int realPosition = -1;
            if(adapter.isOne == false){
                // With getRealCount 5, page 3 gives realPosition 8 and page 11 gives 6; pages 5
                // through 10 keep realPosition at -1.
                if (position < adapter.getRealCount()) {
                    realPosition = position + adapter.getRealCount();
                } else if (position > adapter.getRealCount() * 2) {
                    realPosition = position - adapter.getRealCount();
                }
                position -= adapter.getRealCount();
                if (position < 0){
                    position = adapter.getRealCount() - 1;
                } else if (position > adapter.getRealCount() - 1){
                    position = 0;
                }
            }

            // position is now an index in floorItems, which matches the order in which pins were
            // added.
            View v = tileView.getMarkerLayout().getMarkerFromPosition(position);
            if(tileView.getMarkerLayout().getSelectedMarker() != null){
                View old = tileView.getMarkerLayout().getSelectedMarker();
                // The previous pin is cleared before either branch below, so at most one pin stays
                // selected.
                tileView.getMarkerLayout().setSelectedMarker(null);
                ((MapPin) old).setUnSelected();
            }

            if (realPosition != -1) {
                // The jump without animation fires this callback again with the middle copy's
                // index, which then selects the pin; this pass returns early.
                itemsPager.setCurrentItem(realPosition, false);
                return;
            } else if (v != null){
                tileView.getMarkerLayout().setSelectedMarker(v);
                // Centers on the pin at the current scale.
                tileView.slideToAndCenterWithScale((int) v.getX(), (int) v.getY(), v.getWidth(), v.getHeight(), tileView.getScale());
            } else {
                return;
            }
            changeIcons();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            MapGpsFragment.this.state = state;
        }
    };

    private void changeIcons(){
        iconLeft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.VISIBLE);
        int index = itemsPager.getCurrentItem();
        int maxCount = adapter.getCount() - 1;
        // With a single page both arrows hide; otherwise only the arrow pointing past the first or
        // last page hides.
        if(maxCount == 0){
            iconLeft.setVisibility(View.INVISIBLE);
            iconRight.setVisibility(View.INVISIBLE);
        } else if(index == 0){
            iconLeft.setVisibility(View.INVISIBLE);
        } else if(index == maxCount){
            iconRight.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(tileView != null){
            tileView.pause();
        }
        // Removed here and added back in onResume, so no fixes are handled while the fragment is
        // paused.
        LocManager.getInstance(AppApplication.app).removeListener(locManagerListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(tileView != null){
            tileView.resume();
        }
        LocManager.getInstance(AppApplication.app).addListener(locManagerListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a floor load still running so it does not call back into this fragment after its
        // views are gone.
        if(loader != null){
            loader.cancel();
        }
        if(tileView != null){
            tileView.destroy();
        }
        tileView = null;
        // Matches the start call in addItems.
        LocManager.getInstance(AppApplication.app).stop(AppApplication.app);
    }
}
