/*
 * Shows an indoor map with configured points of interest and guides the user along a computed
 * route to one of them. After the view's first layout, initMap attaches a map fragment, and
 * onMapReady configures it and starts location and orientation sensing. Beacon fixes in
 * onLocationUpdate resolve the building and the user's floor. The first such floor change loads
 * the item list through loadData, and loadFloor and addItems then draw the shown floor as tiles
 * plus markers bound to a pager. Navigation starts through StartNav, which computes a route in the
 * background; each later fix is projected onto that route, which is redrawn per floor and ends on
 * arrival, with shared flags such as isNavigation, isMapUpdated, currentSeeFloor and
 * currentMapFloor coordinating these callbacks.
 */
package com.synelin.proximity.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.Dialogs;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.LocManager;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.torroro.framework.util.ResourceUtils;
import com.mirivex.indoor.Building;
import com.mirivex.indoor.Instruction;
import com.mirivex.indoor.LocationResult;
import com.mirivex.indoor.NotificationResult;
import com.mirivex.indoor.Route;
import com.mirivex.indoor.RoutePoint;
import com.mirivex.indoor.RouteProjectedPoint;
import com.mirivex.indoor.RoutingResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.view.ClickableViewPager;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.config.ConfigMapItem;
import com.synelin.proximity.modules.TransparentSupportMapFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map-ready callback, the indoor position listener and the sensor listener at once, so
 * one instance receives map readiness, position fixes and accelerometer and magnetometer readings.
 */
public class MapNavigationFragment extends AppFragment implements OnMapReadyCallback,
        IndoorLocationListener, SensorEventListener
{
	// view
	private BaseTextView	floorText		= null;
	private ImageView		iconLeft		= null;
	private ImageView		iconRight		= null;
	private BaseTextView	floorSelect		= null;
	private BaseTextView	navigateFromExhibit	= null;
	private BaseTextView	navigateStop	= null;
	private BaseTextView	myPos			= null;

	//list
	private boolean				viewOn				= false;
	private int					currentSeeFloor		= -1;		// -1 until the first floor is shown
	private boolean				avoidDestroy		= false;
	/**
	 * Set once the map tiles have loaded; the next position fix then centres the camera on the
	 * user and clears it.
	 */
	private boolean				isFirstMapUpdate	= false;
	/**
	 * Gate for position redraws: drawUserPosition clears it, and only the end of the marker
	 * animation, the camera callback or its delayed fallback set it again, so fixes arriving in
	 * between skip redrawing.
	 */
	private boolean				isMapUpdated		= false;
	/**
	 * True only between a successful StartNav and stopNavigation; while set, paging, floor
	 * selection and marker taps are blocked and the pager is pinned to the navigated item.
	 */
	private boolean				isNavigation		= false;
	private boolean				isCameraUpdated		= false;
	/**
	 * Becomes true once the beacon building is resolved; navigation, floor selection and
	 * long-click routing wait for it.
	 */
	private boolean				isBuildingReady		= false;
	private boolean				isNavigationReady	= true;
	private int					logCount			= 0;
	/**
	 * Guards currentPosition, which StartNav reads on a background thread while position updates
	 * write it.
	 */
	private final Object		mutexPosition		= new Object();

	/**
	 * Map
	 */
	public ArrayList<ConfigMapItem> map = null;
	/**
	 * Index into items of the selected item, except right after onViewCreated, where it briefly
	 * holds an item id that the first addItems pass converts to an index.
	 */
	private int currentMapItem = -1;
	/**
	 * Index into guideItems of the stop being guided to, or -1 before the tour starts.
	 */
	private int currentGuideItem = -1;
	private RelativeLayout itemsLayout = null;
	private ClickableViewPager itemsPager = null;
	private CustomMarker selectedMarker;
	/**
	 * Last pager scroll state; only 0 (idle) lets a pager tap open the item detail.
	 */
	private int state = 0;
	private boolean isGuide = false;
	/**
	 * Set when the arguments carry ids; makes the first addItems pass start navigation
	 * automatically once, after which it is cleared.
	 */
	private boolean isGuideFirstAuto = false;
	private RelativeLayout splashLayout = null;
	private BaseImageView splash = null;

	private MapPagerAdapter adapter = null;

	private static final int	MAP_TIME_FIRSTUPDATE	= 1000;
	private static final int	MAP_TIME_MARKER			= 500;
	private static final int	MAP_TIME_NAVIGATION		= 250;
	private static final float	MAP_ZOOM_DEFAULT	= 19;
	private static final float	MAP_TILT_NAVIGATION	= 30;
	private static final float	MAP_ZINDEX_TILES	= 1;
	private static final float	MAP_ZINDEX_ROUTE	= 2;
	private static final float	MAP_ZINDEX_CIRCLE	= 3;
	private static final float	MAP_CIRCLE_STROKE	= 5;
	private static final float	MAP_ROUTE_WIDTH		= 10;

	/**
	 * Arrival is declared when the projected distance from the start comes within this amount of
	 * the arrival instruction's distance.
	 */
	private static final double	ROUTE_ARRIVAL_THRESHOLD	= 2;
	private SensorManager mSensorManager;
	private boolean hasSensors = false;
	/**
	 * Latest raw readings of each sensor, combined in onSensorChanged; each event overwrites only
	 * its own array.
	 */
	private final float[] mAccelerometerReading = new float[3];
	private final float[] mMagnetometerReading = new float[3];

	/**
	 * Outputs of SensorManager.getRotationMatrix and getOrientation; index 0 of the angles is the
	 * azimuth in radians, used for the camera bearing.
	 */
	private final float[] mRotationMatrix = new float[9];
	private final float[] mOrientationAngles = new float[3];
	/**
	 * Last bearing, in whole degrees, applied to the camera, so that repeated values do not
	 * animate it again.
	 */
	private float lastRot;

	//utility
	private ConfigMapItem		configMapItem;
	private String[]			floorNames;
	private GoogleMap			googleMap;
	private Handler				handler;
	/**
	 * The running or last finished route task; null when none is pending.
	 */
	private StartNav			taskStartNav;
	private ProgressDialog		progressDialog;
	private TileOverlay			tileOverlay;
	/**
	 * Floor number where the user is, as opposed to currentSeeFloor, which is the floor the map is
	 * showing.
	 */
	private int					currentMapFloor;

	//indoorNav
	private Building			building;
	private RoutePoint			destination;
	private LocationResult		currentPosition;
	private Circle				circlePos;
	private Marker				markerPos;
	/**
	 * Polylines of the current route on one floor; null means none are drawn, which forces a
	 * redraw on the next navigation update.
	 */
	private ArrayList<Polyline>	mapRoute;
	private Bitmap				markerBitmap;
	private Bitmap				storedBitmap;
	private Instruction			instruction;

	public MapNavigationFragment()
	{
		this.layoutId = R.layout.fragment_nav_map;

	}
	/**
	 * Reads the optional id list: more than one id enables guide mode, while a single id is kept
	 * in currentMapItem as an id to select; either way, the first data load then starts navigation
	 * automatically. The layout listener triggers initMap after layout. When the configuration has
	 * no map floors, the method returns before any clicks or pager listeners are wired.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getView().getViewTreeObserver().addOnGlobalLayoutListener(viewListener);
		if (getArguments().containsKey("data")) {
			this.ids = (ArrayList<Integer>)getArguments().getSerializable("data");
			if (this.ids.size() > 1) {
				isGuide = true;
			} else {
                if (this.ids.size() == 1) {
					this.currentMapItem = this.ids.get(0);
					this.ids = null;
				}
			}
			this.isGuideFirstAuto = true;
		}
		handler = new Handler();
		setMarkerBitmap();
		map = ConfigManager.getInstance().getConfig(AppApplication.app).map;
		if (map == null || map.size() == 0) {
			return;
		}
		// Floor labels are indexed like map: index 0 is the ground floor and index i is the floor
		// string formatted with i, so three entries give the ground floor, "1" and "2".
		floorNames = new String[map.size()];
		floorNames[0] = getString(R.string.ground_floor);
		for (int i=1; i < map.size(); i++) {
			floorNames[i] = String.format(getString(R.string.floor), "" + i);
		}
		iconLeft.setColorFilter(GeneralUtils.getColorFromString(ConfigManager.getInstance()
				.getConfig(AppApplication.app).takeBgColor));
		iconRight.setColorFilter(GeneralUtils.getColorFromString(ConfigManager.getInstance()
				.getConfig(AppApplication.app).takeBgColor));
		itemsPager.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager
				.getInstance().getConfig(AppApplication.app).takeBgColor));
		itemsPager.addOnPageChangeListener(pageListener);
		addClick("floorSelect", "iconLeft", "iconRight", "navigateFromExhibit",
				"navigateStop", "myPos");
		// With a single floor there is nothing to choose, so the selector is hidden.
		if (map.size() < 2) {
			floorSelect.setVisibility(View.GONE);
		}
		floorText.setText(getString(R.string.building_loading));
		String navigation_splash = ConfigManager.getInstance().getConfig(AppApplication.app).navigation_splash;
		splash.downloadImage(navigation_splash);

		// The stop action is tinted red and the other actions black.
		setTextViewDrawableColor(floorSelect, R.color.black);
		setTextViewDrawableColor(navigateFromExhibit, R.color.black);
		setTextViewDrawableColor(navigateStop, R.color.red);
		setTextViewDrawableColor(myPos, R.color.black);

	}

	/**
	 * Applies a SRC_IN filter so each non-null compound drawable keeps its shape but takes the
	 * given colour resource.
	 */
	private void setTextViewDrawableColor(TextView textView, int color) {
		for (Drawable drawable : textView.getCompoundDrawables()) {
			if (drawable != null) {
				drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(AppApplication.app, color), PorterDuff.Mode.SRC_IN));
			}
		}
	}


	/**
	 * The previous selection goes back to its small icon, chosen by its own type, and the new one
	 * gets the large icon for the given type, both with centred anchors. marker must be non-null,
	 * because its fields are used right away.
	 */
	private void changeSelectedMarker(String type, CustomMarker marker) {
		if (this.selectedMarker != null) {

			if (this.selectedMarker.type.equals("exhibits")) {
				this.selectedMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_simple));
			} else {
				this.selectedMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(ResourceUtils.getDrawableId("ic_poi_simple2", AppApplication.app)));
			}
			this.selectedMarker.marker.setAnchor(0.5f,0.5f);
		}
		this.selectedMarker = marker;
		if (type.equals("exhibits")) {
			this.selectedMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_big));
		} else {
			this.selectedMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(ResourceUtils.getDrawableId("ic_poi_simple2_big", AppApplication.app)));
		}
		this.selectedMarker.marker.setAnchor(0.5f,0.5f);
	}

	/**
	 * Moves the pager by changePos pages and ignores moves past either end; at page 0 with -1, for
	 * example, the target -1 is dropped.
	 */
	private void paging(int changePos) 
	{
		int position =  this.itemsPager.getCurrentItem();
		int count = adapter.getCount() - 1;
		position += changePos;
		if (position >= 0 && position <= count) {
		    this.itemsPager.setCurrentItem(position);
        }
	}
	
	/**
	 * Shows both arrows, then hides those with nowhere to go: both when there is a single page,
	 * the left one on the first page and the right one on the last; count 3 at page 2, for
	 * example, hides only the right arrow.
	 */
	private void changeIcons() 
	{
		iconLeft.setVisibility(View.VISIBLE);
		iconRight.setVisibility(View.VISIBLE);
		
		int currentVisible =  this.itemsPager.getCurrentItem();
		int count = adapter.getCount();
		if ( count == 1 ) {			
			//both disabled
			iconLeft.setVisibility(View.INVISIBLE);
			iconRight.setVisibility(View.INVISIBLE);
		} else {

			if ( currentVisible == 0) {
				// first disabled and other enabled

				iconLeft.setVisibility(View.INVISIBLE);
			} else {
				if ( currentVisible == count-1) {
					iconRight.setVisibility(View.INVISIBLE);
				}
			}
		}


	}

	// index of the configured floor with the given name, 0 if none matches
	public int getFloorNumberFromString(String floorName)
	{
		// A null floorName never equals a floor, so it also maps to 0.
		int floorNumber = 0;
		for (int i = 0; i < map.size(); i++) {
			if (map.get(i).floor.equals(floorName)) {
				floorNumber = i;
				break;
			}
		}
		return floorNumber;
	}

	/**
	 * Tracks the scroll state and reacts to page changes by moving the camera and keeping the
	 * shown floor and the marker selection in step with the page.
	 */
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int scrollState) 
		{
			state = scrollState;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
		{
		}

		@Override
		public void onPageSelected(final int position)
		{
			// During navigation, any other page is switched straight back to the navigated item
			// and is not processed further.
			if (isNavigation) {
				if (isGuide) {
					if (position != currentGuideItem) {
						itemsPager.setCurrentItem(currentGuideItem);
						return;
					}

				} else {
					if (position != currentMapItem) {
						itemsPager.setCurrentItem(currentMapItem);
						return;
					}
				}
			}
			BaseItem mapItem = null;
			if (isGuide) {
				currentGuideItem = position;
				mapItem =  guideItems.get(position);
			} else {
			    currentMapItem = position;
                mapItem = items.get(position);
			}
			// Only items with both coordinates move the camera, and the current zoom is kept.
			if (mapItem.map_lat != null && mapItem.map_lng != null) {
				double lat = Double.parseDouble(mapItem.map_lat);
				double lng = Double.parseDouble(mapItem.map_lng);
				CameraPosition newCameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lat,
                            lng))
					.zoom(googleMap.getCameraPosition().zoom)
					.build();
			    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
			}
			changeIcons();
			// Outside guide mode, the floor is reloaded when the item lies on another floor; on
			// the same floor, the marker keyed by this page index is highlighted instead.
			if (!isGuide) {
                int floor = getFloorNumberFromString(mapItem.map_floor);
                if (floor != currentSeeFloor) {
                    currentSeeFloor = floor;
                    loadFloor();
                } else {
                    //here change selected marker
                    changeSelectedMarker(mapItem.type, markers.get(position));
                }
            } else {
				int floor = getFloorNumberFromString(mapItem.map_floor);
				if (floor != currentSeeFloor) {
					currentSeeFloor = floor;
					loadFloor();
				}
			}
		}
	};

	/**
	 * Markers on the shown floor, keyed by item index and rebuilt by each addItems call.
	 */
	private HashMap<Integer, CustomMarker> markers;

	/**
	 * Maps a tapped marker back to its item by an exact coordinate match against every stored
	 * marker, then selects that page and shows the item panel. Returning false keeps the map's
	 * default marker behaviour in every case, and while navigating a tap does nothing more.
	 */
	private GoogleMap.OnMarkerClickListener markerListener = new GoogleMap.OnMarkerClickListener()
	{

		@Override
		public boolean onMarkerClick(final Marker marker)
		{
			if (isNavigation) {
				return false;
			}
			LatLng latLng = marker.getPosition();
			Set keySet = markers.keySet();
			Iterator iterator;
			if (!isGuide) {
                for (iterator = keySet.iterator(); iterator.hasNext(); ) {
                    Integer targetkey = (Integer) iterator.next();
                    Marker targetMarkers = markers.get(targetkey).marker;
                    LatLng targetPoint = targetMarkers.getPosition();
                    if (targetPoint.latitude == latLng.latitude &&
                            targetPoint.longitude == latLng.longitude) {
                        currentMapItem = markers.get(targetkey).position;
                        itemsLayout.setVisibility(View.VISIBLE);
                        navigateFromExhibit.setVisibility(View.VISIBLE);
                        itemsPager.setCurrentItem(currentMapItem);
                        changeSelectedMarker(items.get(currentMapItem).type, markers.get(targetkey));
                        return false;
                    }
                }
            } else {
				for (iterator = keySet.iterator(); iterator.hasNext(); ) {
					Integer targetkey = (Integer) iterator.next();
					Marker targetMarkers = markers.get(targetkey).marker;
					LatLng targetPoint = targetMarkers.getPosition();
					int pos = -1;
					if (targetPoint.latitude == latLng.latitude &&
							targetPoint.longitude == latLng.longitude) {
						pos = markers.get(targetkey).position;
						itemsPager.setCurrentItem(pos);
						itemsLayout.setVisibility(View.VISIBLE);
						navigateFromExhibit.setVisibility(View.VISIBLE);
						return false;
					}

				}

			}
			return false;
		}
	};

	/**
	 * Handles the arrows, the floor selector, the navigate and stop buttons and the my-position
	 * button; the arrows and floor choice are ignored during navigation.
	 */
	@Override
	protected void onViewClicked(View v)
	{
		switch (v.getId()) {

			case R.id.iconLeft:
				if (!isNavigation) {
					paging(-1);

				}
				break;
			case R.id.iconRight:
				if (!isNavigation) {
					paging(1);

				}
				break;
			case R.id.floorSelect:
				//change floor
				if (isBuildingReady && !isNavigation) {
					Dialogs.create()
							.setIsListDialog()
							.setCancelAble(true)
							.setListSelectedItem(currentSeeFloor)
							.setListContent(floorNames)
							.setListItemClickListener(
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int iSelectedRow)
										{
											// Choosing the floor already shown leaves the dialog
											// open. Another floor is loaded, and myPos appears
											// whenever the shown floor is not the user's floor.
											if (iSelectedRow != currentSeeFloor) {
												dialog.dismiss();
												currentSeeFloor = iSelectedRow;
												if (currentSeeFloor != currentMapFloor) {
													myPos.setVisibility(View.VISIBLE);
												} else {
													myPos.setVisibility(View.GONE);
												}
												loadFloor();
											}
										}
									}
							).showDialog(getActivity());
				}
				break;
			// Starts navigation to the current pager item. If its floor differs from the user's
			// floor, the view first switches back to the user's floor so the route is drawn where
			// the user stands.
			case R.id.navigateFromExhibit:
				int pos = this.itemsPager.getCurrentItem();
				BaseItem mapItem;

				if (this.isGuide) {
					this.currentGuideItem = pos;
					mapItem = this.guideItems.get(pos);
					String floor = mapItem.map_floor;
					if (floor != null && mapItem.map_lat != null && mapItem.map_lng != null) {
						int floorNumber = getFloorNumberFromString(floor);
						if (floorNumber != currentMapFloor) {
							currentSeeFloor = currentMapFloor;
							loadFloor();
						}
						startNavigation(
								floorNumber,
								Double.parseDouble(this.guideItems.get(pos).map_lat),
								Double.parseDouble(this.guideItems.get(pos).map_lng)
						);

					}
				} else {
					// Items without coordinates cannot be routed to, so the click is ignored.
					if (this.items.get(pos).map_lat == null || this.items.get(pos).map_lng == null) {
						return;
					}
					currentMapItem = pos;
					mapItem = this.items.get(pos);
					String floor = this.items.get(pos).map_floor;
					if (floor != null) {
						int floorNumber = getFloorNumberFromString(floor);
						if (floorNumber != currentMapFloor) {
							currentSeeFloor = currentMapFloor;
							loadFloor();
						}
						startNavigation(
								floorNumber,
								Double.parseDouble(mapItem.map_lat),
								Double.parseDouble(mapItem.map_lng)
						);

					}
				}

				break;
			case R.id.navigateStop:
				stopNavigation(false);
				break;
			// Returns the view to the floor the user is on.
			case R.id.myPos:
				myPos.setVisibility(View.GONE);
				currentSeeFloor = currentMapFloor;
				loadFloor();
				break;
		}

	}

	/**
	 * Marks in preferences that the detail was opened from the map, then launches the category
	 * action with the item's id, type and title; pos indexes guideItems in guide mode and items
	 * otherwise.
	 */
	private void openDetail(int pos) {
		BaseItem mapItem;

		if (this.isGuide) {
			mapItem = this.guideItems.get(pos);
		} else {
			mapItem = this.items.get(pos);
		}

		Prefs.getInstance(AppApplication.app).setBoolean("comeFromMap", true);
		NavigationUtils.create()
				.setContext(AppApplication.app)
				.setAction(AppGlobals.CATEGORY_ACTION)
				.setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.addData("contentId", mapItem.id + "")
				.addData("contentType", mapItem.type)
				.addData("contentTitle", mapItem.title)
				.navigate();
	}

	/**
	 * Draws a numbered pin: a circle of markerSize diameter in the configured background colour
	 * with the number centred in white, then the view itself on top, and returns marker options at
	 * markerAt that use this bitmap.
	 */
	private MarkerOptions createMarkerFrom(int markerSize, int number, View view, LatLng markerAt) {

		// Store widget's drawing cache in a bitmap
		view.buildDrawingCache();

		// Create a new blank bitmap with the supplied width/height
		Bitmap bitmap = Bitmap.createBitmap(markerSize,
				markerSize,
				Bitmap.Config.ARGB_8888);

		// Create a canvas to draw on that bitmap
		Canvas canvas = new Canvas(bitmap);

		//bg
		Paint bgPaint = new Paint();
		bgPaint.setColor(GeneralUtils.getColorFromString(ConfigManager.getInstance()
				.getConfig(AppApplication.app).takeBgColor));
		// Integer division, so an odd size such as 41 gives a radius of 20.
		float radius = markerSize / 2;
		canvas.drawCircle(radius, radius, radius, bgPaint);

		// text
		Paint textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
		// ascent() is negative, so subtracting half of it, scaled by density, moves the baseline
		// below the centre and centres the digits vertically.
		canvas.drawText("" + number,
				radius,
				radius  - (bgPaint.ascent() * getResources().getDisplayMetrics().density) / 2,
				textPaint);

		view.draw(canvas);

		MarkerOptions options = new MarkerOptions();

		options.position(markerAt);
		options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

		return options;
	}

	/**
	 * Unhooks the layout listener and clears viewOn so that a recreated view runs initMap again;
	 * the floor tile overlay is removed as well.
	 */
	@Override
	public void onDestroyView()
	{
		if (getView() != null)
			getView().getViewTreeObserver().removeGlobalOnLayoutListener(viewListener);
		viewOn = false;
		super.onDestroyView();

		if (tileOverlay != null)
			tileOverlay.remove();
	}

	/**
	 * Runs initMap once per view on the first layout pass, because viewOn stays true until
	 * onDestroyView.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener	viewListener		= new ViewTreeObserver.OnGlobalLayoutListener()
														{

															@Override
															public void onGlobalLayout()
															{
																if (!viewOn) {
																	initMap();
																	viewOn = true;
																}
															}
														};

	/**
	 * items holds the filtered map items from loadData, guideItems holds the tour items in ids
	 * order, and ids holds the item ids from the arguments, set to null when only one was given.
	 */
	private ArrayList<BaseItem> items;
	private ArrayList<BaseItem> guideItems;
	private ArrayList<Integer> ids;

	/**
	 * Loads the map items from the request, or from the "map.json" message in offline mode,
	 * filters them, and builds the guide items and guide adapter when ids are set; it then draws
	 * the current floor with loadFloor. Both branches share the same parsing and guide logic.
	 */
	@SuppressWarnings("unchecked")
	public void loadData() {
		this.showLoading();
		if (!AppApplication.app.isOfflineMode()) {
			RequestManager.getMap(getString(R.string.lang),
					getActivity()).run(AppApplication.app, new RequestCallback() {
				@Override
				public void onSuccess(RequestSuccessResult requestSuccessResult)
				{
					MapNavigationFragment.this.hideLoading();
					JSONObject jsonObjectData = requestSuccessResult.getJsonObjectData();
					BaseItem tmp;
					MapNavigationFragment.this.items = new ArrayList<BaseItem>();
					JSONArray array;
					try {
						// Each JSON key names a type, and every object in its array becomes an
						// item of that type.
						Iterator<String> iterator = jsonObjectData.keys();
						while (iterator.hasNext()) {
							String key = iterator.next();
							array = jsonObjectData.optJSONArray(key);
							if (array != null) {
								for (int t = 0; t < array.length(); t++) {
									tmp = new BaseItem(key, array.getJSONObject(t));
									// Keeps items whose hideAppMarker and showMarkerAsTitleLabel
									// flags agree, both false or both true; an item with only one
									// of them set is dropped.
									if ((!tmp.hideAppMarker && !tmp.showMarkerAsTitleLabel) ||
											(tmp.hideAppMarker && tmp.showMarkerAsTitleLabel)) {
										MapNavigationFragment.this.items.add(tmp);
									}
								}
							}

						}
					} catch (Exception e) {
						// A parse error keeps the items read so far, and the floor is still drawn.
						e.printStackTrace();

					}
					// Guide items follow the order of ids, each matched to the first item with
					// that id, and ids with no match are skipped. This runs only while guideItems
					// is still null, so only once.
					if (MapNavigationFragment.this.ids != null && MapNavigationFragment.this.ids.size() > 0) {
						if (guideItems == null) {
							guideItems = new ArrayList<BaseItem>();
							for (Integer id: MapNavigationFragment.this.ids) {
								for (int i = 0; i < items.size(); i++) {
									BaseItem tmpItem = items.get(i);
									if (tmpItem.id == id){
										MapNavigationFragment.this.guideItems.add(tmpItem);
										break;
									}
								}
							}
							adapter = new MapPagerAdapter(getActivity().getSupportFragmentManager(), MapNavigationFragment.this.guideItems, true);
							MapNavigationFragment.this.itemsPager.setAdapter(adapter);

							// Called when the current stop is marked as seen: every marker except
							// the current guide item is shown again, then the tour moves on to the
							// next stop or ends with a dialog.
							adapter.setSeeListener(new MapPagerAdapter.SeeListener() {
								@Override
								public void onSee() {
									MapNavigationFragment.this.adapter.setSee(MapNavigationFragment.this.itemsPager.getCurrentItem());
									if (markers != null) {
										for (Integer i : markers.keySet()) {
											if (i != currentGuideItem)
												markers.get(i).marker.setVisible(true);
										}
									}
									// getNext gives -1 when no further stop remains.
									final int next = MapNavigationFragment.this.adapter.getNext();
									if (next != -1) {
										if (MapNavigationFragment.this.isNavigation) {
											stopNavigation(false);
										}
										MapNavigationFragment.this.itemsPager.setCurrentItem(next);
										currentGuideItem = next;

										// Navigation to the next stop starts 300 ms later, after
										// any running navigation has been stopped and the pager
										// has moved.
										handler.postDelayed(new Runnable() {
											@Override
											public void run() {
												String floor = MapNavigationFragment.this.guideItems.get(next).map_floor;
												if (floor != null && MapNavigationFragment.this.guideItems.get(next).map_lat != null && MapNavigationFragment.this.guideItems.get(next).map_lng != null) {
													int floorNumber = getFloorNumberFromString(floor);
													if (floorNumber != currentMapFloor) {
														currentSeeFloor = currentMapFloor;
														loadFloor();
													}
													MapNavigationFragment.this.startNavigation(
															floorNumber,
															Double.parseDouble(MapNavigationFragment.this.guideItems.get(next).map_lat),
															Double.parseDouble(MapNavigationFragment.this.guideItems.get(next).map_lng)
													);

												}
											}
										}, 300);
									} else {
										if (MapNavigationFragment.this.isNavigation) {
											stopNavigation(false);
										}
										Dialogs.create().setText(getString(R.string.tour_over))
												.showDialog(getActivity());
									}
								}
							});
						}

					}
					loadFloor();
				}

				@Override
				public void onFail(RequestFailResult requestFailResult)
				{
					MapNavigationFragment.this.hideLoading();

					MapNavigationFragment.this.showError(getString(R.string.coming_soon));
				}

			});
		} else {
			MapNavigationFragment.this.hideLoading();
			String message = AppGlobals.ReadMessage(getActivity(), "map.json");


			// If the message does not parse, parsedMessage stays null and keys() below throws; the
			// catch then leaves the item list empty.
			JSONObject parsedMessage = null;
			try {
				parsedMessage = new JSONObject(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BaseItem tmp;
			MapNavigationFragment.this.items = new ArrayList<BaseItem>();
			JSONArray array = null;
			try {
				Iterator<String> iterator = parsedMessage.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					array = parsedMessage.optJSONArray(key);
					if (array != null) {
						for (int t = 0; t < array.length(); t++) {
							tmp = new BaseItem(key, array.getJSONObject(t));
							if ((!tmp.hideAppMarker && !tmp.showMarkerAsTitleLabel) ||
									(tmp.hideAppMarker && tmp.showMarkerAsTitleLabel)) {
								MapNavigationFragment.this.items.add(tmp);
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();

			}
			if (this.ids != null && this.ids.size() > 0) {
				if (guideItems == null) {
					guideItems = new ArrayList<BaseItem>();
					for (Integer id: this.ids) {
						for (int i = 0; i < items.size(); i++) {
							BaseItem tmpItem = items.get(i);
							if (tmpItem.id == id){
								this.guideItems.add(tmpItem);
								break;
							}
						}
					}
					adapter = new MapPagerAdapter(getActivity().getSupportFragmentManager(), this.guideItems, true);
					this.itemsPager.setAdapter(adapter);

					adapter.setSeeListener(new MapPagerAdapter.SeeListener() {
						@Override
						public void onSee() {
							MapPagerAdapter pagerAdapter = adapter;
							ViewPager pager = itemsPager;
							pagerAdapter.setSee(pager.getCurrentItem());
							if (markers != null) {
								Iterator keyIterator = markers.keySet().iterator();

								while(keyIterator.hasNext()) {
									int i = (Integer)keyIterator.next();
									if (i != currentGuideItem) {
										markers.get(i).marker.setVisible(true);
									}
								}
							}

							final int next = adapter.getNext();
							if (next != -1) {
								if (isNavigation) {
									stopNavigation(false);
								}

								itemsPager.setCurrentItem(next);
								currentGuideItem = next;
								handler.postDelayed(new Runnable() {
									public void run() {
										String floor = (guideItems.get(next)).map_floor;
										if (floor != null && guideItems.get(next).map_lat != null && guideItems.get(next).map_lng != null) {
											int floorNumber = getFloorNumberFromString(floor);
											if (floorNumber != currentMapFloor) {
												currentSeeFloor = currentMapFloor;
												loadFloor();
											}

											startNavigation(floorNumber, Double.parseDouble((guideItems.get(next)).map_lat), Double.parseDouble((guideItems.get(next)).map_lng));
										}

									}
								}, 300L);
							} else {
								if (isNavigation) {
									stopNavigation(false);
								}

								Dialogs.create().setText(getString(R.string.tour_over)).showDialog(getActivity());
							}

						}
					});
				}

			}

			this.loadFloor();
		}

	}

	/**
	 * Redraws the map for currentSeeFloor, which must be a valid index into map and floorNames. It
	 * clears the selection, removes every marker, swaps the tiles through changeFloor and rebuilds
	 * the markers with addItems.
	 */
	private void loadFloor() 
	{
		this.floorText.setText(floorNames[currentSeeFloor]);
		this.selectedMarker = null;
		this.configMapItem = map.get(currentSeeFloor);
		if (markers != null ) {
			for (Integer key:markers.keySet()) {
				markers.get(key).marker.remove();
			};
			markers.clear();
		}
		changeFloor(true, -1);
		addItems();

	}

	/**
	 * Creates markers for the items on the shown floor, keyed by their index in the list, so keys
	 * have gaps where items lie on other floors. Items without a floor appear on every floor, and
	 * items without coordinates are placed at 0,0. It also binds the pager adapter and, on the
	 * first pass only, starts automatic navigation.
	 */
	private void addItems() 
	{
		markers = new HashMap<Integer, CustomMarker>();
		if ((this.items != null && this.items.size() > 0) ||
				(isGuide && this.guideItems != null && this.guideItems.size() > 0)) {
			LatLng latLng;
			double lat,lng;

			BaseItem item;
			if (isGuide) {
				for (int i = 0; i < this.guideItems.size(); i++) {
					item = this.guideItems.get(i);
					if (item.map_floor != null && !item.map_floor.equals(this.configMapItem.floor)) {
						continue;
					}
					// During navigation in guide mode, only the current stop's pin is drawn.
					if (i != currentGuideItem) {
						if(isNavigation) {
							continue;
						}
					}
					if (item.map_lat != null && item.map_lng != null) {
						lat = Double.parseDouble(item.map_lat);
						lng = Double.parseDouble(item.map_lng);
					} else {
						lat = 0;
						lng = 0;
					}
					// Guide pins show their 1-based tour number.
					MapPin pin = new MapPin(getActivity());
					MarkerOptions markerOption = createMarkerFrom(
							pin.setNumber(i + 1, GeneralUtils.getColorFromString(ConfigManager.getInstance()
									.getConfig(AppApplication.app).takeBgColor)),
							i + 1,
							pin,
							new LatLng(lat, lng)
					);
					markerOption.anchor(0.5f,0.5f);
					markers.put(i, new CustomMarker(i, null, googleMap.addMarker(markerOption)));

				}

			} else {
				for (int i = 0; i < items.size(); i++) {
					item = items.get(i);
					if (item.map_floor != null && !item.map_floor.equals(configMapItem.floor)) {
						continue;
					}
					if (item.map_lat != null && item.map_lng != null) {
						lat = Double.parseDouble(item.map_lat);
						lng = Double.parseDouble(item.map_lng);
					} else {
						lat = 0;
						lng = 0;
					}


					MarkerOptions markerOptions = new MarkerOptions().position(
							new LatLng(lat, lng));
					if (item.type.equals("exhibits")) {
						markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_simple));
					} else {
						markerOptions.icon(BitmapDescriptorFactory.fromResource(ResourceUtils.getDrawableId("ic_poi_simple2", AppApplication.app)));
						// Only non-exhibit items can carry their title on the marker.
						if (item.showMarkerAsTitleLabel) {
							markerOptions.title(item.title);
						}
					}
					markerOptions.anchor(0.5f,0.5f);
					markers.put(i, new CustomMarker(i, item.type, googleMap.addMarker(markerOptions)));
				}
				// Skipped on the first pass, because currentMapItem may still hold an id rather
				// than an index there.
				if (!isGuideFirstAuto && this.currentMapItem != -1) {
					BaseItem itemm = items.get(currentMapItem);
					if ( itemm.map_floor != null) {
						if (getFloorNumberFromString(itemm.map_floor) == currentSeeFloor) {
							changeSelectedMarker(itemm.type, markers.get(currentMapItem));
						}
					}
				}
			}
		}
		if (!isGuide) {
			// Outside guide mode, the list adapter is created only once; guide mode builds its
			// adapter in loadData.
			if (adapter == null) {

				adapter = new MapPagerAdapter(getActivity().getSupportFragmentManager(), this.items, false);
				this.itemsPager.setAdapter(adapter);

				changeIcons();
				if ( markerPos != null ) {
					CameraPosition newCameraPosition = new CameraPosition.Builder()
							.target(markerPos.getPosition())
							.zoom(googleMap.getCameraPosition().zoom)
							.build();
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(newCameraPosition));
				}
			}
		}
		this.itemsPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				// Taps during a drag or settle are ignored; only an idle pager opens the detail.
				if (state == 0) {
					openDetail(index);
				}
			}
		});
		// Runs once: the flag is cleared first, so the loadFloor call below, which re-enters
		// addItems, does not repeat this block.
		if  ((isGuideFirstAuto && guideItems != null && guideItems.size() > 0) || isGuideFirstAuto) {
            isGuideFirstAuto = false;
			// Guide mode starts the tour at the first guide item.
			if (isGuide && guideItems != null && guideItems.size() > 0) {
				this.itemsLayout.setVisibility(View.VISIBLE);
				BaseItem mapItem = this.guideItems.get(0);
				String floor = mapItem.map_floor;
				currentGuideItem = 0;
				if (floor != null && mapItem.map_lat != null && mapItem.map_lng != null) {
					int floorNumber = getFloorNumberFromString(floor);
					if (floorNumber != currentMapFloor) {
						currentSeeFloor = currentMapFloor;
						loadFloor();
					}
					startNavigation(
							floorNumber,
							Double.parseDouble(this.guideItems.get(0).map_lat),
							Double.parseDouble(this.guideItems.get(0).map_lng)
					);

				}

			} else if (this.currentMapItem != -1) {
                // For a single requested item, currentMapItem still holds its id. The loop finds
                // the item with that id and replaces the id with its index, and if none matches,
                // the method returns without navigating.
                BaseItem mapItem = null;
                for (int i=0; i<this.items.size(); i++){
                    if (this.items.get(i).id == this.currentMapItem) {
                        mapItem = this.items.get(i);
                        this.currentMapItem = i;
                        break;
                    }
                }
                if ( mapItem == null ) {
                    return;
                }
                String floor = mapItem.map_floor;
                if (floor != null && mapItem.map_lat != null && mapItem.map_lng != null) {
                    int floorNumber = getFloorNumberFromString(floor);
                    double lat = Double.parseDouble(mapItem.map_lat);
                    double lng = Double.parseDouble(mapItem.map_lng);
                    // Unlike the guide branch, the view switches to the item's own floor.
                    if (floorNumber != currentMapFloor) {
						currentSeeFloor = floorNumber;
						loadFloor();
					}
                    itemsLayout.setVisibility(View.VISIBLE);
					itemsPager.setCurrentItem(currentMapItem);
					startNavigation(
                            floorNumber,
                            Double.parseDouble(mapItem.map_lat),
                            Double.parseDouble(mapItem.map_lng)
                    );

                }
            }
		}

	}

	/**
	 * Posted by animateCamera at 1.2 times the animation time to reopen the redraw gate; the
	 * camera callback removes it when the animation ends first.
	 */
	private Runnable	runnableEnableMap	= new Runnable()
											{

												@Override
												public void run()
												{
													isMapUpdated = true;
												}
											};

	/**
	 * Reopens the redraw gate when a camera animation finishes or is cancelled, and drops the
	 * pending fallback.
	 */
	private GoogleMap.CancelableCallback	callbackMapCancelable	= new GoogleMap.CancelableCallback()
														{

															@Override
															public void onFinish()
															{
																handler.removeCallbacks(runnableEnableMap);
																isMapUpdated = true;
															}

															@Override
															public void onCancel()
															{
																handler.removeCallbacks(runnableEnableMap);
																isMapUpdated = true;
															}
														};

	/**
	 * Subscribes to position updates and restarts locating. Sensors are registered only after
	 * onMapReady has found both an accelerometer and a magnetometer.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		AppApplication.app.addLocationCallback(this);
		AppApplication.app.startLocate();

		if (hasSensors && mSensorManager != null) {
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Mirrors onResume, so no position or sensor events arrive while the fragment is paused.
	 */
	public void onPause() {
		super.onPause();
		AppApplication.app.removeLocationCallback(this);
		AppApplication.app.stopLocale();

		if (hasSensors && mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
	}

	/**
	 * Clears the whole back stack, puts a fresh map fragment into googleMapContent and requests
	 * the map asynchronously; setup continues in onMapReady.
	 */
	private void initMap()
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction ft = fm.beginTransaction();
		TransparentSupportMapFragment mapFragment = new TransparentSupportMapFragment();
		ft.replace(R.id.googleMapContent, mapFragment, mapFragment.getClass().getSimpleName());
		ft.commit();
		mapFragment.getMapAsync(this);
	}

	/**
	 * Configures the map without the built-in indoor layer, buildings, zoom controls or toolbar,
	 * starts LocManager, and registers the sensors when both are present. The long-click handler
	 * is attached only once the map has loaded.
	 */
	@Override
	public void onMapReady(GoogleMap pMap)
	{
		googleMap = pMap;
		// setup
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		googleMap.setIndoorEnabled(false);
		googleMap.setBuildingsEnabled(false);
		googleMap.getUiSettings()
				.setZoomControlsEnabled(false);
		googleMap.getUiSettings()
				.setMapToolbarEnabled(false);
		googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback()
		{
			@Override
			public void onMapLoaded()
			{
				isFirstMapUpdate = true;

				googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener()
				{

					@Override
					public void onMapLongClick(LatLng latlng)
					{
						// Outside guide mode, a long click routes to that point on the shown
						// floor, then brings the view back to the user's floor.
						if (isBuildingReady && !isGuide) {

							startNavigation(currentSeeFloor,
									latlng.latitude,
									latlng.longitude
							);
							if (currentSeeFloor != currentMapFloor) {
								currentSeeFloor = currentMapFloor;
								loadFloor();
							}

						}

					}
				});
			}
		});

		// Starting camera at zoom 20, until the first position fix recentres it at
		// MAP_ZOOM_DEFAULT.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(47.4961134, 19.038568),
				20));
		googleMap.setOnMarkerClickListener(markerListener);
		LocManager.getInstance(AppApplication.app).start(AppApplication.app, false);
		this.mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		// Orientation needs both sensors; if either is missing, hasSensors stays false and
		// drawRoutePosition uses the route bearing instead.
		this.hasSensors = !(mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null || mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null);
		if (hasSensors && mSensorManager != null) {
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
			mSensorManager.registerListener(this,
					mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	/**
	 * Keeps the latest reading of each sensor and recomputes the rotation matrix and orientation
	 * angles on each event from the newest pair of readings.
	 */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			System.arraycopy(sensorEvent.values, 0, mAccelerometerReading,
					0, mAccelerometerReading.length);
		}
		else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(sensorEvent.values, 0, mMagnetometerReading,
					0, mMagnetometerReading.length);
		}
		SensorManager.getRotationMatrix(mRotationMatrix, null,
				mAccelerometerReading, mMagnetometerReading);
		SensorManager.getOrientation(mRotationMatrix, mOrientationAngles);
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {

	}

	/**
	 * With initializeFloor true, it only swaps the tiles to currentSeeFloor. Otherwise, floor is
	 * an index into building.getFloors() that gives the user's new currentMapFloor. On the first
	 * such call, while currentSeeFloor is still -1, the view adopts that floor, loads the items
	 * and adds its tiles. During navigation, the view follows the user and the route is recomputed
	 * to the same destination. Finally, the position marker is shown only when the view is on the
	 * user's floor.
	 */
	private void changeFloor(boolean initializeFloor, int floor)
	{
		//remove old tiles
		if (tileOverlay != null)
			tileOverlay.remove();
		//add new tiles
		if (floor != -1) {
			currentMapFloor = building.getFloors().get(floor).getFloorNumber();
		}
		if (!initializeFloor) {

			if (currentSeeFloor == -1) {
				currentSeeFloor = currentMapFloor;
				loadData();

				if (tileOverlay != null)
					tileOverlay.remove();
				tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
						.tileProvider(building.getFloors().get(currentMapFloor)
								.getTileProvider())
						.zIndex(MAP_ZINDEX_TILES));
			}
			if (isNavigation) {
				currentSeeFloor = currentMapFloor;
				tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
						.tileProvider(building.getFloors().get(currentMapFloor)
								.getTileProvider())
						.zIndex(MAP_ZINDEX_TILES));
				loadFloor();

				// Copied before stopNavigation, which clears destination.
				double lat = destination.latitude;
				double lng = destination.longitude;
				int fl = destination.floorNumber;

				// noRedraw skips resetting the camera and buttons, since navigation restarts at
				// once.
				stopNavigation(true);
				startNavigation(fl, lat, lng);
			}


		} else {
			tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
					.tileProvider(building.getFloors().get(currentSeeFloor)
							.getTileProvider())
					.zIndex(MAP_ZINDEX_TILES));
		}

		//show the position marker only on its own floor
		if (markerPos != null) {
			if (currentSeeFloor == currentMapFloor) {
				markerPos.setVisible(true);
			} else {
				markerPos.setVisible(false);
			}

		}

	}

	//GoIndoor Events

	@Override
	public void onLocationUpdate(LocationResult position)
	{
        // Stores the fix for StartNav under the lock. It then switches floor on a beacon fix, logs
        // one fix in six, resolves the building, clears a finished StartNav, and centres the
        // camera on the first fix. Finally, it either follows the route or just draws the
        // position.
        synchronized (mutexPosition) {
			currentPosition = position;
		}
		// Floor changes wait for the redraw gate and a resolved building, and happen when the
		// floor differs or no tiles exist.
		if (position.type == LocationResult.TYPE_BEACON
				&& isMapUpdated
				&& building != null) {
			if (currentMapFloor != position.floorNumber
					|| tileOverlay == null) {
				changeFloor(false, position.floorNumber);
			}
		}
		// logCount runs from 0 to 5; the sixth call logs and resets it, so one fix in six is
		// logged.
		if (logCount == 5) {
			AppApplication.app.getGoIndoor()
					.getLogger()
					.logPosition(position);
			logCount = 0;
		} else {
			logCount++;
		}
		if (position.type == LocationResult.TYPE_BEACON) {
			// Evaluated as: no building yet, or a different building while one is ready. A
			// successful lookup marks the building ready and hides the splash.
			if (building == null || (building != null && !building.getId().equals(position.building)) && isBuildingReady) {
				building = AppApplication.app
						.getGoIndoor()
						.getBuildings(
								position.building);
				//switched on building
				if (building != null) {
					isBuildingReady = true;
					splashLayout.setVisibility(View.GONE);
				}

			}
		}

		// A finished StartNav has its progress dialog dismissed and is cleared, which lets the
		// recompute branch below start a new one.
		if (taskStartNav == null
				|| taskStartNav.getStatus() == AsyncTask.Status.FINISHED) {
			if (taskStartNav != null
					&& taskStartNav.getStatus() == AsyncTask.Status.FINISHED) {
				progressDialog.dismiss();
				progressDialog = null;
				taskStartNav = null;
			}
		}

		LatLng ltlPosition = new LatLng(position.latitude,
				position.longitude);
		if (isFirstMapUpdate) {
			isFirstMapUpdate = false;
			animateCamera(ltlPosition, MAP_TIME_FIRSTUPDATE);
		}
		if (isNavigation) {
			RoutingResult result = AppApplication.app
					.getRoute()
					.getProjection(position);
			RouteProjectedPoint rpp = result.projectedPoint;
			// When the fix still fits the route, the position is snapped onto it; otherwise the
			// drawn route is dropped and a new one is computed.
			if (!result.isRecomputeRequired) {
				instruction = AppApplication.app.getRoute().getRouteInstruction(position);
				// With an arrival distance of 30, for example, navigation ends once the projected
				// distance from the start reaches 28.
				if (instruction.instruction == Instruction.InstructionType.ARRIVAL &&
						instruction.distance - ROUTE_ARRIVAL_THRESHOLD <= rpp.distanceFromStart) {
					stopNavigation(false);
					drawUserPosition(ltlPosition, position.accuracy);
					// In guide mode, arriving opens the stop's detail.
					if (isGuide) {
						openDetail(currentGuideItem);
					}
				} else {
					drawRoutePosition(rpp, position.accuracy);
					// The route is redrawn for the fix's floor when a beacon reports another floor
					// or when no route is drawn yet.
					if ((position.type == LocationResult.TYPE_BEACON
                            && currentMapFloor != position.floorNumber) || mapRoute == null) {
						drawRoute(position.floorNumber);
						currentMapFloor = position.floorNumber;
					}
				}
			} else {
				// Only one recompute task runs at a time, and the drawn route stays removed until
				// one succeeds.
				if (taskStartNav == null) {
					taskStartNav = new StartNav(destination);
					taskStartNav.execute();
				}
				if (mapRoute != null) {
					for (Polyline route : mapRoute)
						route.remove();
				}
				mapRoute = null;

			}

			// The azimuth is converted by rad2deg and truncated to an int, so 57.3 and 57.9, for
			// example, both give 57 and do not rotate the camera again.
			float bearing = (int) GeneralUtils.rad2deg(mOrientationAngles[0]);

			if (bearing != lastRot) {
				lastRot = bearing;
				updateCameraBearing(googleMap, lastRot);
			}
		} else {
			drawUserPosition(ltlPosition, position.accuracy);
		}
	}
	/**
	 * Keeps the target, zoom and tilt of the current camera and animates only the bearing.
	 */
	private void updateCameraBearing(GoogleMap googleMap, float bearing) {
		if ( googleMap == null) return;
		CameraPosition camPos = CameraPosition
				.builder(
						googleMap.getCameraPosition() // current Camera
				)
				.bearing(bearing)
				.build();
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
	}

	/**
	 * Starts route computation only when not already navigating and when the building is ready.
	 * RoutePoint takes longitude before latitude.
	 */
	public void startNavigation(int floorNumber, double lat, double lng)
	{
		if (!isNavigation && isBuildingReady && isNavigationReady) {
			destination = new RoutePoint(lng, lat, floorNumber, building.getId());
			taskStartNav = new StartNav(destination);
			taskStartNav.execute();
		}
	}

	/**
	 * Ends navigation and removes the route. Unless noRedraw is set, it shows again the markers
	 * other than the current guide item, flattens the camera to tilt and bearing 0, and restores
	 * the buttons.
	 */
	private void stopNavigation(boolean noRedraw)
	{

		isNavigation = false;
		//remove mapRoute
		if (mapRoute != null) {
			for (Polyline route : mapRoute)
				route.remove();
			mapRoute = null;
		}
		destination = null;
		if (!noRedraw) {
		    if (markers != null) {
                for (Integer i : markers.keySet()) {
                    if (i != currentGuideItem)
                        markers.get(i).marker.setVisible(true);
                }
            }
			CameraPosition oldPos = googleMap.getCameraPosition();
			CameraPosition pos = CameraPosition.builder(oldPos)
					.tilt(0)
					.bearing(0)
					.build();
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
			navigateStop.setVisibility(View.GONE);
			navigateFromExhibit.setVisibility(View.VISIBLE);
			floorSelect.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The first call creates the flat position marker and the accuracy circle and reopens the
	 * redraw gate. Later calls animate from the marker's current spot to ltlPosition over
	 * MAP_TIME_MARKER ms in 20 ms steps, about 25 frames, with an accelerate-decelerate curve, and
	 * reopen the gate when done.
	 */
	private void drawAnimatedMarker(LatLng ltlPosition, double accuracy)
	{
		if (markerPos == null) {
			markerPos = googleMap.addMarker(new MarkerOptions()
					.position(ltlPosition)
					.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
					.anchor(0.5f,0.5f)
					.flat(true));
			setCircle(ltlPosition, accuracy);
			isMapUpdated = true;
		} else {

			final LatLng startPosition = markerPos.getPosition();
			final long startTime = SystemClock.elapsedRealtime();

			final Circle c = circlePos;
			// Without an existing circle, the animated radius stays 0.
			final Double startRadius = c == null ? null : c.getRadius();

			final float[] results = new float[3];
			Location.distanceBetween(startPosition.latitude,
					startPosition.longitude,
					ltlPosition.latitude,
					ltlPosition.longitude,
					results);

			// interpolate the position only when the marker moves at least half a meter
			final boolean hintToUnRotate = !(results[0] < 0.5);
			final Interpolator interpolator = new AccelerateDecelerateInterpolator();
			final LatLng endPosition = ltlPosition;
			final double endRadius = accuracy;
			final int durationInMs = MAP_TIME_MARKER;
			final int intervalInMs = 20;

			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					long elapsed = SystemClock.elapsedRealtime() - startTime;
					float t = interpolator.getInterpolation((float) elapsed / durationInMs);

					// Radius and position are blended linearly by t: at t = 0.5, a radius going
					// from 4 to 2 is 3.
					final double r = startRadius != null ?
							(t * endRadius + (1 - t) * startRadius) : 0;

					if (hintToUnRotate) {
						LatLng pnt = new LatLng(t * endPosition.latitude + (1 - t) * startPosition.latitude,
								t * endPosition.longitude + (1 - t) * startPosition.longitude);
						markerPos.setPosition(pnt);
						handleCircle(pnt, r);
					} else {
						markerPos.setPosition(endPosition);
						handleCircle(endPosition, r);
					}

					if (elapsed > durationInMs) {
						isMapUpdated = true;
					} else {
						// Post again 20ms later.
						handler.postDelayed(this, intervalInMs);
					}
				}
			});
		}
	}

	/**
	 * Adds the accuracy circle above the tiles and the route; the 0x000000 fill has zero alpha, so
	 * only the stroke is visible.
	 */
	private void setCircle(LatLng center, double radius)
	{
		circlePos = googleMap.addCircle(new CircleOptions()
		.center(center)
		.radius(radius)
		.zIndex(MAP_ZINDEX_CIRCLE)
		.fillColor(0x000000)
		.strokeColor(getResources().getColor(R.color.accentColorLight))
		.strokeWidth(MAP_CIRCLE_STROKE)
		);

	}

	/**
	 * While navigating, the accuracy circle is removed; otherwise it is created, or moved and
	 * resized.
	 */
	private void handleCircle(LatLng loc, double radius) {
		if (!isNavigation) {
			if (circlePos == null) {
				setCircle(loc, radius);
			} else {
				circlePos.setCenter(loc);
				circlePos.setRadius(radius);
			}
		} else {
			if (circlePos != null) {
				circlePos.remove();
				circlePos = null;
			}
		}
	}

	/**
	 * Draws the free position only when the gate is open and the bitmap exists, and closes the
	 * gate for the duration of the animation.
	 */
	private void drawUserPosition(LatLng ltlPosition, double accuracy)
	{
		if (isMapUpdated && markerBitmap != null) {
			isMapUpdated = false;
			drawAnimatedMarker(ltlPosition, accuracy);
			if (isCameraUpdated) {
				animateCamera(ltlPosition,
						MAP_TIME_MARKER,
						googleMap.getCameraPosition().zoom);
			}

		}

	}

	/**
	 * Moves the marker to the route-projected point and follows it with the camera over
	 * MAP_TIME_NAVIGATION ms. The bearing comes from the route only when orientation sensors are
	 * absent; otherwise, onLocationUpdate rotates the camera from the azimuth.
	 */
	private void drawRoutePosition(RouteProjectedPoint rpp, double accuracy)
	{
		if (isMapUpdated && markerBitmap != null) {
			drawAnimatedMarker(rpp.getLatLng(), accuracy);

			CameraPosition.Builder poseBuilder = new CameraPosition.Builder(googleMap.getCameraPosition());
			//use the route bearing only when there are no orientation sensors
			if (!hasSensors) {
				poseBuilder.bearing((float) rpp.bearing);
			}
			poseBuilder.target(rpp.getLatLng());
			animateCamera(poseBuilder.build(), MAP_TIME_NAVIGATION);

		}
	}


	/**
	 * Draws the parts of the route on floorNum as separate polylines, one for each run of
	 * consecutive points on that floor. Points on floors 0,0,1,1,0 with floorNum 0, for example,
	 * give one line through the first two points and one holding only the last point.
	 */
	private void drawRoute(int floorNum) {
		ArrayList<RoutePoint> route = AppApplication.app.getRoute().route;
		if (mapRoute != null) {
			for (Polyline polyline : mapRoute)
				polyline.remove();
		}
		mapRoute = new ArrayList<>();
		PolylineOptions rectOptions = new PolylineOptions();
		for (int i = 0; i < route.size(); i++) {
			RoutePoint rp = route.get(i);
			if (rp.floorNumber == floorNum) {
				rectOptions.add(rp.getLatLng());
			} else {
				if (rectOptions.getPoints().size() != 0) {
					rectOptions.color(getResources().getColor(R.color.accentColorDark))
							.width(MAP_ROUTE_WIDTH)
							.zIndex(MAP_ZINDEX_ROUTE);
					mapRoute.add(googleMap.addPolyline(rectOptions));
					rectOptions = new PolylineOptions();
				}
			}
		}
		if (rectOptions.getPoints().size() != 0) {
			rectOptions.color(getResources().getColor(R.color.accentColorDark))
					.width(MAP_ROUTE_WIDTH)
					.zIndex(MAP_ZINDEX_ROUTE);
			mapRoute.add(googleMap.addPolyline(rectOptions));
		}
	}

	/**
	 * Animates the camera and schedules the gate fallback at 1.2 times the duration, for example
	 * 300 ms for a 250 ms move; finishing or cancelling removes the fallback first.
	 */
	private void animateCamera(CameraPosition position, int time)
	{
		googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position),
				time,
				callbackMapCancelable);
		handler.postDelayed(runnableEnableMap, (long)(time * 1.2));
	}

	/**
	 * Uses MAP_ZOOM_DEFAULT as the zoom.
	 */
	private void animateCamera(LatLng position, int time)
	{
		animateCamera(position, time, MAP_ZOOM_DEFAULT);
	}

	private void animateCamera(LatLng position, int time, float zoom)
	{
		animateCamera(new CameraPosition.Builder().target(position)
				.zoom(zoom)
				.build(),
				time);
	}

	@Override
	public void onNotification(NotificationResult result)
	{
	}

	/**
	 * Computes a route from the latest stored position to point off the main thread. The camera
	 * tilt and a cancellable progress dialog are set up before the computation, and the result
	 * switches navigation mode on or resets it afterwards.
	 */
	private class StartNav extends AsyncTask<Void, Void, Boolean>
	{

		private RoutePoint point;

		public StartNav(RoutePoint point) {

			this.point = point;
		}

		@Override
		protected void onPreExecute()
		{
			CameraPosition oldPos = googleMap.getCameraPosition();
			CameraPosition pos = CameraPosition.builder(oldPos)
					.tilt(MAP_TILT_NAVIGATION)
					.build();
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.getting_route));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					// Cancelling the dialog cancels the task and resets the navigation UI.
					if (taskStartNav != null)
						taskStartNav.cancel(true);
					stopNavigation(false);

				}
			});
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			try {
				LocationResult position;
				// If no fix has arrived yet, position is null and the resulting exception is
				// caught, giving false.
				synchronized (mutexPosition) {
					position = currentPosition;
				}
				RoutePoint current = new RoutePoint(position.longitude,
						position.latitude,
						position.floorNumber, position.building);
				Route tmp = AppApplication.app
						.getGoIndoor()
						.computeRoute(current,
								point);
				// A route is accepted only if the current position already projects onto it
				// without a recompute; it then becomes the application's active route and is
				// logged.
				if (tmp != null
						&& !tmp
						.getProjection(
								position).isRecomputeRequired) {
					AppApplication.app.setRoute(tmp);
					AppApplication.app
							.getGoIndoor()
							.getLogger()
							.logRoute(tmp);

					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{

			// On success, the other markers are hidden: in guide mode all but the current stop,
			// otherwise all of them, except that currentMapItem stays visible when the user is on
			// the destination floor.
			if (result) {
				myPos.setVisibility(View.GONE);

				isNavigation = true;
			
				navigateStop.setVisibility(View.VISIBLE);
				navigateFromExhibit.setVisibility(View.GONE);
				floorSelect.setVisibility(View.GONE);
                if (markers != null) {
                    Set keys = markers.keySet();
                    if (isGuide) {
						for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
							Integer targetkey = (Integer) iterator.next();
                            if (targetkey != currentGuideItem)
								markers.get(targetkey).marker.setVisible(false);
						}
					} else {
						for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
							Integer targetkey = (Integer) iterator.next();
							if (currentMapFloor != destination.floorNumber ||
									(currentMapFloor == destination.floorNumber &&
											targetkey != currentMapItem)) {
								markers.get(targetkey).marker.setVisible(false);
							}
						}
					}
                }

			} else {
				// Failure resets the navigation UI and tells the user that no route was found.
				stopNavigation(false);
				Toast.makeText(getActivity(),
						getString(R.string.no_route),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Renders the position and stored marker drawables into square bitmaps of the marker_size
	 * dimension; markerBitmap must exist before drawUserPosition or drawRoutePosition draws
	 * anything.
	 */
	private void setMarkerBitmap()
	{
		// create a blank marker bitmap and an associated
		// canvas so we have something to draw to

		int markerSize = getResources().getDimensionPixelSize(R.dimen.marker_size);


		// create the position marker bitmap and an associated canvas
		markerBitmap = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(markerBitmap);
		// render the drawable to the bitmap canvas
		Drawable d = getResources().getDrawable(R.drawable.marker_position);
		d.setBounds( 0, 0, markerBitmap.getWidth(), markerBitmap.getHeight() );
		d.draw( canvas );

		// create the stored marker bitmap and an associated canvas
		storedBitmap = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(storedBitmap);
		// render the drawable to the bitmap canvas
		d = getResources().getDrawable(R.drawable.marker_stored);
		d.setBounds( 0, 0, storedBitmap.getWidth(), storedBitmap.getHeight() );
		d.draw( canvas );
	}
}
