/*
 * Runs as an Android service that listens to Bluetooth LE advertisements, matches them against the
 * beacons known to dataHandler, and on a repeating Handler timer turns what was heard into a
 * LocationResult sent as a local JSON broadcast. A discovery scan first collects any beacon and
 * periodically asks dataHandler which buildings those ids belong to. Once a building matches, the
 * main scan takes over and sorts advertisements into known beacons and other beacons. locRunnable
 * consumes both maps each refresh period and falls back to the platform location or the last
 * position when no beacon is heard. setDataHandler must be called before onStartCommand, since
 * startup already dereferences dataHandler.
 */
package com.mirivex.indoor;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;

public class LocationService extends Service {
	private final String TAG = getClass().getName();

	/**
	 * Delay in milliseconds between locRunnable passes when the start intent carries no
	 * OYM_REFRESH extra.
	 */
	public static final long DEFAULT_REFRESH = 1000;

	/**
	 * Created in onStartCommand; locRunnable stops its location updates while beacons are heard
	 * and requests them again when none are.
	 */
	private LocationServiceApi api;

	private LocationServiceNotifications notifications;
	private LocationServiceAssets assets;
	private LocationServiceMaintenance maintenance;

	/**
	 * Set through setPositionAvailable; locRunnable only switches to googlePos while this is true.
	 */
	private boolean isPositionAvailable;

	private Handler handler;
	private Context context;
	private BluetoothAdapter bluetooth;

	/**
	 * Weight of the new position in the smoothing step, e.g. new x 10 and previous 20 give 10*0.45
	 * + 20*0.55 = 15.5. This and most thresholds below are overwritten from LocationSettings in
	 * onStartCommand; thresholdTimeStopScan keeps the value set here.
	 */
	private double filterAlpha = 0.45;
	private double thresholdAccuracy = 0.1;
	private double thresholdMaxIbeaconDistance = 200;
	private int thresholdRssi = -95;
	private long thresholdTime = 1 * 60 * 60 * 1000;// 60 min
	private long thresholdTimeChangeFloor = 10 * 1000;// 10 sec
	private long thresholdTimeLastKnown = TimeUnit.MINUTES.toMillis(2);
	private long thresholdTimeUnknownDiscovery = TimeUnit.MINUTES.toMillis(1);
	private long thresholdTimeUnknownQuery = TimeUnit.SECONDS.toMillis(5);
	private long thresholdTimeUnknownRescan = TimeUnit.MINUTES.toMillis(10);
	private long thresholdTimeStopScan = TimeUnit.MINUTES.toMillis(2);
	/**
	 * True while runnableUnkwown queries dataHandler, so the discovery callback drops
	 * advertisements during that time.
	 */
	private boolean isUnknownBeingRetrieved = false;

	/**
	 * True from onStartCommand until onDestroy; stopLeUnknownScan only schedules a rescan while it
	 * holds.
	 */
	private boolean started;
	/**
	 * These flags record that a scan is running, or that its forced on/off cycle has been posted.
	 */
	private boolean isLeScanStarted = false;
	private boolean isLeUnknownScanStarted = false;
	private final IndoorLocationServiceBinder mBinder = new IndoorLocationServiceBinder();
	/**
	 * Lock held around maintenance.onUpdate.
	 */
	private final Object mutex = new Object();

	/**
	 * Known beacons heard since the last locRunnable pass, each stored with an accuracy derived
	 * from RSSI. Filled by LEScanCallback and by proxi beacons that are too far away. Cleared at
	 * the end of each pass that had beacons.
	 */
	private GoIndoorMap emittingBeacons = new GoIndoorMap();
	private final Object mutexEmitting = new Object();

	/**
	 * Advertisements whose id dataHandler does not know as a beacon. Proxi beacons are taken out
	 * of this map, and the rest is handed to assets.
	 */
	private GoIndoorMap emittingPossibleAssets = new GoIndoorMap();
	private final Object mutexPossible = new Object();

	/**
	 * Filled by setGooglePos. Index 1 goes where a beacon's longitude goes, index 0 where its
	 * latitude goes, and index 2 is used as accuracy.
	 */
	private double[] googlePos = new double[3];
	/**
	 * Previous smoothed x and y. A zero or NaN entry means there is no previous value, so
	 * smoothing and the distance gate are skipped.
	 */
	private double[] lastPosFilter = new double[2];
	private long refresh;
	/**
	 * Updated whenever a known beacon is heard, discovery starts or discovery finds a building.
	 * stopLeScan(false) only stops the main scan once thresholdTimeLastKnown has passed since
	 * then.
	 */
	private long timeLastKnownIbeacon;
	/**
	 * -1 means there is no indoor fix yet, or the last broadcast came from googlePos.
	 */
	private long lastPosUpdatedTime;

	/**
	 * Floor hysteresis state: the time the averaged floor last equalled lastFloor, and that
	 * floor's number and id.
	 */
	private long timeFloorChanged = 0;
	private Integer lastFloor = null;
	private String lastFloorId = null;
	private LocationResult lastPos;

	/**
	 * Zero means no proxi beacon position is being held.
	 */
	private long timeLastProxiBeacon = 0;

	/**
	 * 0 and 2 use inverse-accuracy weighting, and 2 also snaps to edges. 1 uses a plain average.
	 * Any other value makes locRunnable request platform updates.
	 */
	private int type;

	/**
	 * While above zero the main scan is kept running. Its value is copied into every
	 * LocationResult.
	 */
	private int geofenceCount = 0;
	private ArrayList<String> geocencesBuildingsId = new ArrayList<String>();

	private final Object mutexUnknown = new Object();
	private ArrayList<Beacon> unknownIbeacons = new ArrayList<Beacon>();

	private String oymUrl;
	private String oymUsername;
	private String oymPassword;

	private DataHandler dataHandler;

	/**
	 * A weighted position is snapped to an edge only when the projection is closer than this.
	 */
	private static final double THRESHOLD_PROJECTION = 5;


	/**
	 * Must be set before onStartCommand; every callback and runnable below reads it.
	 */
	void setDataHandler(DataHandler handler){
		dataHandler = handler;
	}

	/**
	 * One positioning pass that reschedules itself every refresh ms, early returns included. The
	 * order is: a proxi beacon close enough wins, otherwise heard beacons give a position
	 * according to type, otherwise the platform location or lastPos is rebroadcast.
	 */
	private Runnable locRunnable = new Runnable() {
		public void run() {
			LocationResult newPos = null;
			dataHandler.getGo().log("locRunnable");
			Intent indoorLocationBroadcast = new Intent("OYM_INTENT_INDOORLOCATIONBROADCAST");

			// Monitor emitting beacons
			synchronized (mutexEmitting) {
				ArrayList<Double> arrayExtra = new ArrayList<Double>();

				// Proxi beacon check. It needs both maps, so mutexPossible is taken inside
				// mutexEmitting, the same order used near the end of the pass.
				if(dataHandler.getIndoorLocationSettings().getProxiBeaconEnabled()){
					synchronized (mutexPossible) {
						double minAccuracy = dataHandler.getIndoorLocationSettings().getProxiAccuracy();
						Beacon bt = null;
						double accuracyBest = 0;
						boolean possibleProxibeacon = false;
						// Every id known as a proxi beacon is moved out of the possible map. bt
						// ends as the last such id, in keySet order, whose accuracy is below
						// minAccuracy.
						for (String id : emittingPossibleAssets.keySet()) {
							Beacon btTest = dataHandler.getProxiBeacons(id);
							double accuracy = emittingPossibleAssets.getAccuracy(id);
							if (btTest != null) {
								if (minAccuracy > accuracy) {
									dataHandler.getGo().log("Using proxiBeacon " + btTest.getIdentifier());
									bt = btTest;
									accuracyBest = accuracy;
									possibleProxibeacon = true;
								} else {
									// A proxi beacon that is too far away still counts as an
									// ordinary beacon for the weighted position below.
									emittingBeacons.add(btTest, accuracy);
								}
								emittingPossibleAssets.remove(id);
							}
						}

						if(possibleProxibeacon){
							try {

								arrayExtra.add(bt.getX());
								arrayExtra.add(bt.getY());
								arrayExtra.add(accuracyBest);

								// Takes the beacon's own coordinates, a beacon count of 1 and its
								// accuracy.
								LocationResult locationResult = new LocationResult(
										bt.longitude,
										bt.latitude,
										1,
										accuracyBest,
										arrayExtra,
										bt.getFloor(),
										bt.getFloorNumber(),
										// bearing
										0,
										dataHandler.getBuildings(bt.getBuilding()).getName(),
										bt.getBuilding(),
										geofenceCount
								);
								newPos = locationResult;

								indoorLocationBroadcast.putExtra("OYM_JSON_INDOORLOCATION", JSON.mapper.writeValueAsString(locationResult));
								indoorLocationBroadcast.putExtra("OYM_KEY_JSON_TYPE", "OYM_TYPE_INDOORLOCATION");
								LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(indoorLocationBroadcast);

								lastPos = newPos;
								lastPosUpdatedTime = System.currentTimeMillis();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Clearing the filter keeps the next beacon-based fix from being
							// smoothed toward the proxi position.
							lastPosFilter = new double[2];
							timeLastProxiBeacon = System.currentTimeMillis();
						}else if(timeLastProxiBeacon != 0 && (timeLastProxiBeacon + dataHandler.getIndoorLocationSettings().getThresholdTimeProxiBeaconChange() > System.currentTimeMillis())){
							dataHandler.getGo().log("Keeping proxibeacon position");
							newPos = lastPos;
						}else{
							timeLastProxiBeacon = 0;
						}
					}
				}
			}

			if (newPos!=null) {
				Log.i(TAG, "Using proxibeacon");
			}else{
				if (emittingBeacons!=null && !emittingBeacons.isEmpty()) {
					// Beacons are heard, so platform location updates are stopped while indoor
					// positioning runs.
					if (api.getLocation()) {
						dataHandler.getGo().log("API removeLocationUpdates");
						api.removeLocationUpdates();
					}

					if (type==0 || type==2) {
						SparseArray<String> floors = new SparseArray<String>();
						ArrayList<Double> arrayExtra = new ArrayList<Double>();

						// Seeds the floor-number-to-id map so the current floor resolves to an id
						// even if no beacon in this pass adds it.
						if (lastFloor != null) {
							floors.put(lastFloor, lastFloorId);
						}

						// counter sums the accuracies of the beacons used and becomes their mean.
						// x, y and sum hold the weighted totals.
						double counter = 0;
						double floorAverage = 0;
						double x = 0;
						double y = 0;
						double sum = 0;
						int n = 0;
						Beacon lastBeacon = null;

						synchronized (mutexEmitting) {
							// floorAverage is the mean floor number of the closest beacons, or
							// stays 0 when there are none.
							ArrayList<Beacon> beaconsClosest = emittingBeacons.getClosestBeacons();

							if (beaconsClosest != null && beaconsClosest.size() != 0) {

								for (Beacon beacon : beaconsClosest) {
									floorAverage += beacon.getFloorNumber();
								}
								floorAverage /= beaconsClosest.size();
							}

							// Floor hysteresis. With lastFloor 2 and an average of 3.0, if the
							// average last equalled 2 four seconds ago and
							// thresholdTimeChangeFloor is 10 s, the average is forced back to 2.
							// Once 10 s pass without a match, lastFloor becomes 3. The check
							// compares a double, so an average of 2.5 never counts as a match.
							if (lastFloor == null) {
								lastFloor = Integer.valueOf((int) Math.round(floorAverage));
								lastFloorId = floors.get((int) Math.round(floorAverage));
								timeFloorChanged = System.currentTimeMillis();
							} else if (floorAverage == lastFloor) {
								timeFloorChanged = System.currentTimeMillis();
							} else if (timeFloorChanged != 0 && (timeFloorChanged + thresholdTimeChangeFloor > System.currentTimeMillis())) {
								floorAverage = lastFloor;
							} else {
								lastFloor = Integer.valueOf((int) Math.round(floorAverage));
								lastFloorId = floors.get((int) Math.round(floorAverage));
								timeFloorChanged = System.currentTimeMillis();
							}


							// lastBeacon ends as the last beacon iterated, even one skipped below,
							// so it is non-null whenever the map had entries.
							for (String id : emittingBeacons.keySet()) {
								Beacon beacon = emittingBeacons.getBeacon(id);
								lastBeacon = beacon;
								if (beacon.getStatus() > 0) {
									dataHandler.getGo().log("Beacon " + beacon.getIdentifier() + " status not OK");
									continue;
								}
								// Only beacons on the chosen floor count.
								if (beacon.getFloorNumber()!=Math.round(floorAverage)) {
									continue;
								}
								// Distance gate. distanceBetween takes y as latitude and x as
								// longitude and returns metres in results[0]. Beacons farther than
								// thresholdMaxIbeaconDistance from the previous smoothed position
								// are dropped.
								if (lastPosFilter[0]==0 || lastPosFilter[1]==0 || Double.isNaN(lastPosFilter[0]) || Double.isNaN(lastPosFilter[1])) {

								} else {
									float[] results = new float[3];
									Location.distanceBetween(beacon.getY(), beacon.getX(), lastPosFilter[1], lastPosFilter[0], results);

									if (results[0] > thresholdMaxIbeaconDistance) {
										continue;
									}
								}
								double accuracy = emittingBeacons.getAccuracy(id);
								double accuracyIgs = beacon.computeAccuracy(thresholdRssi);
								// Skips a beacon whose scan accuracy is worse than the accuracy it
								// would have at thresholdRssi, or whose accuracy is NaN or
								// negative infinity; the negated comparison is true for both.
								if (accuracyIgs < accuracy || !(accuracy > Double.NEGATIVE_INFINITY)) {
									continue;
								}
								counter += accuracy;

								// Inverse-accuracy weighting. Beacon A at x 0 with accuracy 1 gets
								// weight 1, and beacon B at x 4 with accuracy 3 gets weight 1/3,
								// so x = (0 + 4/3) / (4/3) = 1.
								double power = 1 / accuracy;
								x += beacon.getX() * power;
								y += beacon.getY() * power;
								sum += power;

								arrayExtra.add(beacon.getX());
								arrayExtra.add(beacon.getY());
								arrayExtra.add(accuracy);
								floors.put(beacon.getFloorNumber(), beacon.getFloor());

								n++;
								dataHandler.getGo().log("Using beacon " + beacon.getIdentifier());
							}
						}

						// No beacon passed the filters. The floor and filter state are reset and
						// the map is cleared. Returning early skips notifications and the assets
						// and maintenance updates.
						if (n == 0) {
							dataHandler.getGo().log("No useful beacons");
							lastPosFilter = new double[2];
							lastFloor = null;
							emittingBeacons.clear();
							handler.postDelayed(locRunnable, refresh);
							return;
						}

						double averageX = x / sum;
						double averageY = y / sum;

						counter /= n;

						double newPosX = averageX;
						double newPosY = averageY;

						String buildingCode = null;
						String buildingIndoor = null;
						String floor = null;
						if (lastBeacon != null) {
							buildingCode = dataHandler.getBuildings(lastBeacon.getBuilding()).getName();
							buildingIndoor = dataHandler.getBuildings(lastBeacon.getBuilding()).getId();
							floor = floors.get((int) Math.round(floorAverage));
							// Snapping applies only for type 2 and only while no proxi position is
							// being held.
							if (type == 2 && timeLastProxiBeacon == 0) {
								ProjectionOnSegment ps = projectTo(averageX, averageY, (int) Math.round(floorAverage), buildingIndoor, dataHandler.getEdges());
								if (ps!=null && ps.distance < THRESHOLD_PROJECTION) {
									newPosX = ps.projectedPoint.x;
									newPosY = ps.projectedPoint.y;
								}
							}
						} else {
							if (lastPos!=null) {
								buildingCode = lastPos.buildingName;
								buildingIndoor = lastPos.building;
								floor = lastPos.floor;
							}
						}

						// Exponential smoothing against the previous fix, skipped when there is
						// none.
						if (lastPosFilter[0] == 0 || lastPosFilter[1] == 0 || Double.isNaN(lastPosFilter[0]) || Double.isNaN(lastPosFilter[1])) {

						} else {
							newPosX = newPosX * filterAlpha + lastPosFilter[0] * (1 - filterAlpha);
							newPosY = newPosY * filterAlpha + lastPosFilter[1] * (1 - filterAlpha);
						}

						lastPosFilter[0] = newPosX;
						lastPosFilter[1] = newPosY;

						LocationResult locationResult;

						float[] results = new float[3];
						// Movement filter. If the smoothed point is within getFilterDistance
						// metres of lastPos, lastPos is sent again unchanged. For example, a 1.5 m
						// shift with a 2 m filter keeps the old result.
						if (lastPos!=null) {
							Location.distanceBetween(newPosY, newPosX, lastPos.latitude, lastPos.longitude, results);
							if (results[0] > dataHandler.getIndoorLocationSettings().getFilterDistance()) {
								locationResult = new LocationResult(
										newPosX,
										newPosY,
										n,
										counter,
										arrayExtra,
										floor,
										(int) Math.round(floorAverage),
										// bearing
										0,
										buildingCode,
										buildingIndoor,
										geofenceCount
								);
							}else{
								locationResult = lastPos;
							}
						}else{
							locationResult = new LocationResult(
									newPosX,
									newPosY,
									n,
									counter,
									arrayExtra,
									floor,
									(int) Math.round(floorAverage),
									// bearing
									0,
									buildingCode,
									buildingIndoor,
									geofenceCount
							);
						}

						// lastPos and its time change only when serialization succeeds.
						try {
							indoorLocationBroadcast.putExtra("OYM_JSON_INDOORLOCATION", JSON.mapper.writeValueAsString(locationResult));
							indoorLocationBroadcast.putExtra("OYM_KEY_JSON_TYPE", "OYM_TYPE_INDOORLOCATION");
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(indoorLocationBroadcast);
							lastPos = locationResult;
							lastPosUpdatedTime = System.currentTimeMillis();
						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						newPos = locationResult;
					}else if (type == 1) {


						ArrayList<Double> arrayExtra = new ArrayList<Double>();

						// The labelled block lets an empty closest-beacon list skip the rest of
						// this branch with break.
						losefix: {

							ArrayList<Beacon> beaconsClosest;

							synchronized (mutexEmitting) {
								beaconsClosest = emittingBeacons.getClosestBeacons();
							}
							if (beaconsClosest==null || beaconsClosest.size() == 0) {
								break losefix;
							}

							double counter = 0;

							Beacon lastBeacon = null;
							double lastBeaconX = 0;
							double lastBeaconY = 0;
							double floorAverage = 0;

							// A plain mean of the closest beacons' positions, floors and
							// accuracies, with no status, floor or distance filtering.
							for (Beacon beacon : beaconsClosest) {
								lastBeacon = beacon;
								arrayExtra.add(beacon.getX());
								arrayExtra.add(beacon.getY());
								arrayExtra.add(emittingBeacons.getAccuracy(beacon.getIdentifier()));
								lastBeaconX += beacon.getX();
								lastBeaconY += beacon.getY();
								floorAverage += beacon.getFloorNumber();
								counter += emittingBeacons.getAccuracy(beacon.getIdentifier());
							}

							lastBeaconX /= beaconsClosest.size();
							lastBeaconY /= beaconsClosest.size();
							floorAverage /= beaconsClosest.size();
							counter /= beaconsClosest.size();

							double newPosX = lastBeaconX;
							double newPosY = lastBeaconY;

							// Unlike the weighted branch, only zero entries mark a missing
							// previous fix here.
							if (lastPosFilter[0] == 0 || lastPosFilter[1] == 0) {

							} else {
								newPosX = newPosX * filterAlpha + lastPosFilter[0] * (1 - filterAlpha);
								newPosY = newPosY * filterAlpha + lastPosFilter[1] * (1 - filterAlpha);
							}

							lastPosFilter[0] = newPosX;
							lastPosFilter[1] = newPosY;

							String buildingCode = null;
							String buildingIndoor = null;
							String floor = null;
							if (lastBeacon != null) {
								buildingCode = dataHandler.getBuildings(lastBeacon.getBuilding()).getName();
								buildingIndoor = dataHandler.getBuildings(lastBeacon.getBuilding()).getId();
								floor = lastBeacon.getFloor();
							}

							LocationResult locationResult;

							float[] results = new float[3];
							if (lastPos != null) {
								Location.distanceBetween(newPosY, newPosX, lastPos.latitude, lastPos.longitude, results);
								if (results[0] > dataHandler.getIndoorLocationSettings().getFilterDistance()) {
									locationResult = new LocationResult(
											newPosX,
											newPosY,
											beaconsClosest.size(),
											counter,
											arrayExtra,
											floor,
											(int) Math.round(floorAverage),
											// bearing
											0,
											buildingCode,
											buildingIndoor,
											geofenceCount
									);
								} else {
									locationResult = lastPos;
								}
							} else {
								locationResult = new LocationResult(
										newPosX,
										newPosY,
										beaconsClosest.size(),
										counter,
										arrayExtra,
										floor,
										(int) Math.round(floorAverage),
										// bearing
										0,
										buildingCode,
										buildingIndoor,
										geofenceCount
								);
							}
							newPos = locationResult;
							try {
								indoorLocationBroadcast.putExtra("OYM_JSON_INDOORLOCATION", JSON.mapper.writeValueAsString(locationResult));
								indoorLocationBroadcast.putExtra("OYM_KEY_JSON_TYPE", "OYM_TYPE_INDOORLOCATION");
								LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(indoorLocationBroadcast);
								lastPos = locationResult;
								lastPosUpdatedTime = System.currentTimeMillis();
							} catch (JsonGenerationException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					} else {
						// Unknown type: indoor positioning is skipped and platform updates are
						// requested instead.
						Log.e(TAG, "Location type not supported. Actual value: " + type);
						api.requestLocationUpdates();
					}
					// Both maps are handed on under their locks, taken in the same order as at the
					// top of the pass.
					synchronized (mutexEmitting) {
						synchronized (mutexPossible) {
							assets.onScanUpdate(emittingPossibleAssets, newPos);
						}
						synchronized (mutex) {
							maintenance.onUpdate(emittingBeacons, newPos);
						}
					}
					// Clearing makes the next pass see only advertisements heard after this one.
					emittingBeacons.clear();
				} else {
					dataHandler.getGo().log("No beacons found");
					// No beacons and no platform fix: updates are requested and lastPos, possibly
					// null, is broadcast again.
					if (!api.getLocation()) {
						dataHandler.getGo().log("API has no valid location");
						dataHandler.getGo().log("API requestLocationUpdates");
						api.requestLocationUpdates();

						try {
							indoorLocationBroadcast.putExtra("OYM_JSON_INDOORLOCATION", JSON.mapper.writeValueAsString(lastPos));
							indoorLocationBroadcast.putExtra("OYM_KEY_JSON_TYPE", "OYM_TYPE_INDOORLOCATION");
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(indoorLocationBroadcast);
						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else if ((lastPosUpdatedTime == -1 || googlePos[2] <= thresholdAccuracy) || (lastPosUpdatedTime + thresholdTime < System.currentTimeMillis())) {
						if (isPositionAvailable) {
							dataHandler.getGo().log("Switching to googlePos: " + lastPosUpdatedTime + " / " + thresholdAccuracy + " / " + thresholdTime);
							LocationResult locationResult = new LocationResult(
									googlePos[1],
									googlePos[0],
									0,
									googlePos[2],
									null,
									null,
									0,
									// bearing
									3,
									null,
									null,
									geofenceCount
							);
							try {
								indoorLocationBroadcast.putExtra("OYM_JSON_INDOORLOCATION", JSON.mapper.writeValueAsString(locationResult));
								indoorLocationBroadcast.putExtra("OYM_KEY_JSON_TYPE", "OYM_TYPE_INDOORLOCATION");
								LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(indoorLocationBroadcast);
								lastPosFilter = new double[2];
								// Setting -1 keeps later passes on googlePos for as long as no
								// beacon is heard.
								lastPosUpdatedTime = -1;
							} catch (JsonGenerationException e) {
								e.printStackTrace();
							} catch (JsonMappingException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							newPos = locationResult;
						} else {
							dataHandler.getGo().log("Can't switch to googlePos, !isPositionAvailable");
							// Returns early, so notifications are skipped for this pass.
							handler.postDelayed(locRunnable, refresh);
							return;
						}
					} else {
						dataHandler.getGo().log("Using lastPos");
						try {
							indoorLocationBroadcast.putExtra("OYM_JSON_INDOORLOCATION", JSON.mapper.writeValueAsString(lastPos));
							indoorLocationBroadcast.putExtra("OYM_KEY_JSON_TYPE", "OYM_TYPE_INDOORLOCATION");
							LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(indoorLocationBroadcast);
							// The filter is cleared so the next beacon fix starts fresh rather
							// than blending with a stale position.
							lastPosFilter = new double[2];
						} catch (JsonGenerationException e) {
							e.printStackTrace();
						} catch (JsonMappingException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			if (notifications!=null) {
				if (newPos != null) {
					notifications.onLocationUpdate(newPos);
				}
			}
			// The only place the loop continues from when the pass reaches its end.
			handler.postDelayed(locRunnable, refresh);
		}
	};

	/**
	 * Main scan callback. Advertisements that Beacon.detect rejects are ignored. Known ids store
	 * dataHandler's beacon record, with an accuracy computed from this RSSI, and push back the
	 * main scan's stop time. Unknown ids go to the possible map.
	 */
	private BluetoothAdapter.LeScanCallback LEScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(BluetoothDevice device, int rssi, byte[] data) {

			if(!Beacon.detect(data)) return;

			Beacon beacon = new Beacon(device, rssi, data);
			Beacon beaconResult = dataHandler.getBeacons(beacon.getIdentifier());

			if (beaconResult != null) {
				timeLastKnownIbeacon = System.currentTimeMillis();
				synchronized (mutexEmitting) {
					double distance = beaconResult.computeAccuracy(rssi);
					emittingBeacons.add(beaconResult, distance);
					dataHandler.getGo().log("Found useful beacon: " + beaconResult.getIdentifier());
				}
			} else {
				synchronized (mutexPossible) {
					double distance = beacon.computeAccuracy(rssi);
					emittingPossibleAssets.add(beacon, distance);
				}
			}
		}
	};

	/**
	 * Discovery callback. It only collects detected beacons for runnableUnkwown to look up.
	 */
	private BluetoothAdapter.LeScanCallback LEUnknownScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(BluetoothDevice device, int rssi, byte[] data) {
			if(isUnknownBeingRetrieved) return;

			if(!Beacon.detect(data)) return;

			synchronized (mutexUnknown) {
				Beacon beacon = new Beacon(device, rssi, data);
				unknownIbeacons.add(beacon);
			}
		}
	};

	/**
	 * Looks up the collected ids in dataHandler. If any building matches, its ids become the
	 * geofence building list, discovery and its timers stop, and the main scan starts; otherwise
	 * it queries again after thresholdTimeUnknownQuery. timeLastKnownIbeacon was just reset, so
	 * the stopLeScan call below cannot stop the scan at once.
	 */
	private Runnable runnableUnkwown = new Runnable() {
		@Override
		public void run() {
			synchronized (mutexUnknown) {
				isUnknownBeingRetrieved = true;
				ArrayList<String> ids = new ArrayList<>(unknownIbeacons.size());
				for(Beacon b:unknownIbeacons){
					ids.add(b.getIdentifier());
				}
				ArrayList<Beacon> hbs = dataHandler.getBeacons(ids);
				HashSet<String> building = new HashSet<String>();
				for (Beacon b:hbs){
					building.add(b.building);
				}
				if(building.size()!=0){
					timeLastKnownIbeacon = System.currentTimeMillis();
					ArrayList<String> list = new ArrayList<String>(building);
					setGeocencesBuildingsId(list);
					stopLeUnknownScan();
					handler.removeCallbacks(runnableStopLeUnknownScan);
					handler.removeCallbacks(runnableRescanUnknown);
					startLeScan();
					// Schedules the delayed stop while no geofence is active
					stopLeScan();
				}else{
					handler.postDelayed(runnableUnkwown, thresholdTimeUnknownQuery);
				}

				isUnknownBeingRetrieved =false;
			}
		}
	};

	/**
	 * Restarts discovery when Bluetooth turns on. When it is turning off, discovery timers are
	 * cancelled and both scans are force-stopped.
	 */
	private BroadcastReceiver btListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					startLeUnknownScan();
				} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_OFF) {
					removeRunnables();
					stopLeScan(true);
				}
			}
		}
	};

	/**
	 * Startup order matters: the handler must exist before anything posts to it, settings are
	 * copied before discovery starts, and the first positioning pass runs after one refresh
	 * period.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);

		Log.w(TAG, "Starting service...");

		context = getBaseContext();
		handler = new Handler();

		refresh = intent.getLongExtra("OYM_REFRESH", DEFAULT_REFRESH);
		type = intent.getIntExtra("OYM_TYPE", 0);

		api = new LocationServiceApi(this, dataHandler);

		lastPosUpdatedTime = -1;
		isPositionAvailable = false;

		LocationSettings is = dataHandler.getIndoorLocationSettings();

		// Falls back to the defaults of a new LocationSettings when dataHandler has none.
		if(is==null)
			is = new LocationSettings();

		filterAlpha = is.getFilterAlpha();
		thresholdAccuracy = is.getAccuracy();
		thresholdMaxIbeaconDistance = is.getMaxIbeaconDistance();
		thresholdRssi = is.getRssi();
		thresholdTime = is.getTime();
		thresholdTimeChangeFloor = is.getTimeChangeFloor();
		thresholdTimeLastKnown = is.getTimeLastKnown();
		thresholdTimeUnknownDiscovery = is.getTimeUnknownDiscovery();
		thresholdTimeUnknownQuery = is.getTimeUnknownQuery();
		thresholdTimeUnknownRescan = is.getTimeUnknownRescan();

		bluetooth = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		registerReceiver(btListener, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));

		notifications = new LocationServiceNotifications(dataHandler);
		assets = new LocationServiceAssets(dataHandler);
		maintenance = new LocationServiceMaintenance(dataHandler);

		startLeUnknownScan();

		handler.postDelayed(locRunnable, refresh);


		started = true;

		// START_NOT_STICKY means the system does not recreate the service after killing it.
		return Service.START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	/**
	 * Hands in-process bound clients the service instance itself.
	 */
	class IndoorLocationServiceBinder extends Binder {
		LocationService getService() {
			return LocationService.this;
		}
	}

	/**
	 * Scans are force-stopped and every pending runnable is removed so nothing runs on the handler
	 * after the service ends.
	 */
	@Override
	public void onDestroy() {
		started = false;
		stopLeScan(true);
		unregisterReceiver(btListener);
		removeRunnables();
		handler.removeCallbacks(locRunnable);
		handler.removeCallbacks(runnableStopLeScan);
		api.disconnect();
		assets.disconnect();
		maintenance.disconnect();
		Log.w(TAG, "Finishing service...");
		super.onDestroy();
	}

	/**
	 * Cancels the pending discovery query and the discovery rescan.
	 */
	private void removeRunnables(){
		handler.removeCallbacks(runnableUnkwown);
		handler.removeCallbacks(runnableRescanUnknown);
	}

	/**
	 * The array is cloned, so later writes to the caller's array do not change the stored
	 * position.
	 */
	void setGooglePos(double googlePos[]) {
		this.googlePos = googlePos.clone();
	}

	void setPositionAvailable(boolean positionAvailable) {
		this.isPositionAvailable = positionAvailable;
	}

	Context getContext() {
		return context;
	}

	long getRefresh(){return refresh;}

	void addGeofencesBuildingId(String id) {
		synchronized (geocencesBuildingsId) {
			geocencesBuildingsId.add(id);
		}
	}

	void removeGeofencesBuildingId(String id) {
	}

	/**
	 * The first geofence starts the main scan, which then stays on while the count is above zero.
	 */
	void incGeofenceCount() {
		if (geofenceCount == 0) startLeScan();
		geofenceCount++;
	}

	/**
	 * The last geofence asks for a stop. This stops the scan only if no known beacon has been
	 * heard for thresholdTimeLastKnown; otherwise, with the count now 0, a delayed re-check is
	 * scheduled. The count never goes below zero.
	 */
	void decGeofenceCount() {
		if (geofenceCount == 1) {
			geofenceCount--;
			stopLeScan();
		} else if (geofenceCount > 0) {
			geofenceCount--;
		}
	}

	/**
	 * In forced mode, the scan state is set at once and the on/off cycle is posted. Otherwise the
	 * flag takes the adapter's result, so a failed start can be retried.
	 */
	private void startLeScan() {
		if (!isLeScanStarted) {
			if (dataHandler.getGo().isScanForced) {
				handler.post(runnableStart);
				isLeScanStarted = true;
			} else {
				isLeScanStarted = bluetooth.startLeScan(LEScanCallback);
			}
		}
	}

	private void stopLeScan() {
		stopLeScan(false);
	}

	/**
	 * forced stops both scans unconditionally. Otherwise the main scan stops only after
	 * thresholdTimeLastKnown without a known beacon, for example 2 min. Stopping clears the
	 * building list when no geofence is active and schedules discovery again. If no geofence is
	 * active and a beacon was heard recently, it re-checks after thresholdTimeStopScan.
	 */
	private void stopLeScan(boolean forced) {
		if (forced) {
			handler.removeCallbacks(runnableStart);
			isRunnableStart = false;
			bluetooth.stopLeScan(LEScanCallback);
			isRunnableStart = false;
			isLeScanStarted = false;
			stopLeUnknownScan();
			return;
		}
		if (isLeScanStarted && timeLastKnownIbeacon + thresholdTimeLastKnown < System.currentTimeMillis()) {
			handler.removeCallbacks(runnableStart);
			isRunnableStart = false;
			bluetooth.stopLeScan(LEScanCallback);
			isLeScanStarted = false;
			if (geofenceCount == 0) setGeocencesBuildingsId(new ArrayList<String>());
			handler.removeCallbacks(runnableStopLeScan);
			handler.postDelayed(runnableRescanUnknown, thresholdTimeUnknownRescan);
		}else if(isLeScanStarted && geofenceCount == 0){
			handler.postDelayed(runnableStopLeScan, thresholdTimeStopScan);
		}
	}

	/**
	 * Resets timeLastKnownIbeacon, then schedules the first id lookup after
	 * thresholdTimeUnknownQuery and the end of discovery after thresholdTimeUnknownDiscovery, e.g.
	 * 5 s and 1 min with the defaults.
	 */
	private void startLeUnknownScan(){
		if(!isLeUnknownScanStarted){
			timeLastKnownIbeacon = System.currentTimeMillis();
			if (dataHandler.getGo().isScanForced) {
				handler.post(runnableStartUnknown);
				isLeUnknownScanStarted = true;
			} else {
				isLeUnknownScanStarted = bluetooth.startLeScan(LEUnknownScanCallback);
			}
			handler.postDelayed(runnableUnkwown, thresholdTimeUnknownQuery);
			handler.postDelayed(runnableStopLeUnknownScan, thresholdTimeUnknownDiscovery);
		}
	}

	/**
	 * A rescan is scheduled only while the service runs and the main scan is off. Discovery then
	 * repeats every thresholdTimeUnknownRescan until a building matches.
	 */
	private void stopLeUnknownScan(){
		if(isLeUnknownScanStarted){
			handler.removeCallbacks(runnableStartUnknown);
			isRunnableStartUnknown = false;
			bluetooth.stopLeScan(LEUnknownScanCallback);
			isLeUnknownScanStarted = false;
			if(started && !isLeScanStarted){
				handler.postDelayed(runnableRescanUnknown, thresholdTimeUnknownRescan);
			}
		}
	}

	/**
	 * Timer target that restarts discovery after the rescan delay.
	 */
	private Runnable runnableRescanUnknown = new Runnable() {
		@Override
		public void run() {
			startLeUnknownScan();
		}
	};

	/**
	 * Timer target for the delayed, non-forced main scan stop check.
	 */
	private Runnable runnableStopLeScan = new Runnable() {
		@Override
		public void run() {
			stopLeScan();
		}
	};

	/**
	 * Ends the discovery window after thresholdTimeUnknownDiscovery.
	 */
	private Runnable runnableStopLeUnknownScan = new Runnable() {
		@Override
		public void run() {
			stopLeUnknownScan();
		}
	};

	/**
	 * Phase of the forced cycle; false means the next run starts scanning. Stops reset it so a
	 * restart begins with a start.
	 */
	private boolean isRunnableStart = false;
	/**
	 * Forced mode alternates the main scan on for forceScanEnabled ms and off for
	 * forceScanDisabled ms, reposting itself until removed.
	 */
	private Runnable runnableStart = new Runnable() {
		@Override
		public void run() {
			if (!isRunnableStart) {
				bluetooth.startLeScan(LEScanCallback);
				handler.postDelayed(this, dataHandler.getGo().forceScanEnabled);
				dataHandler.getGo().log("Force scan: startLeScan");
			} else {
				bluetooth.stopLeScan(LEScanCallback);
				handler.postDelayed(this, dataHandler.getGo().forceScanDisabled);
				dataHandler.getGo().log("Force scan: stopLeScan");
			}
			isRunnableStart = !isRunnableStart;
		}
	};

	private boolean isRunnableStartUnknown = false;
	/**
	 * The same on/off cycle for the discovery scan.
	 */
	private Runnable runnableStartUnknown = new Runnable() {
		@Override
		public void run() {
			if (!isRunnableStartUnknown) {
				bluetooth.startLeScan(LEUnknownScanCallback);
				handler.postDelayed(this, dataHandler.getGo().forceScanEnabled);
				dataHandler.getGo().log("Force scan: startLeScanUnknown");
			} else {
				bluetooth.stopLeScan(LEUnknownScanCallback);
				handler.postDelayed(this, dataHandler.getGo().forceScanDisabled);
				dataHandler.getGo().log("Force scan: stopLeScanUnknown");
			}
			isRunnableStartUnknown = !isRunnableStartUnknown;
		}
	};

	/**
	 * Returns the list object itself, so callers see later additions.
	 */
	ArrayList<String> getGeocencesBuildingsId() {
		synchronized (geocencesBuildingsId) {
			return geocencesBuildingsId;
		}
	}

	/**
	 * Replaces the whole list; the main scan stop and the discovery match both call this.
	 */
	void setGeocencesBuildingsId(ArrayList<String> geocencesBuildingsId) {
		synchronized (geocencesBuildingsId) {
			this.geocencesBuildingsId = geocencesBuildingsId;
		}
	}

	/**
	 * Restarts the scans that are running, so a changed isScanForced setting takes effect.
	 */
	void changeForceStatus() {
		if (isLeUnknownScanStarted) {
			stopLeUnknownScan();
			startLeUnknownScan();
		}
		if (isLeScanStarted) {
			stopLeScan(true);
			startLeScan();
		}
	}

	/**
	 * Read by the next locRunnable pass.
	 */
	void setLocationType(int type){
		this.type = type;
	}

	/**
	 * Returns the closest projection of (x, y) onto any segment of the edges whose start floor
	 * equals the given floor, or null when no edge is on that floor.
	 */
	private ProjectionOnSegment projectTo(double x, double y, int lastFloor, String indoorId, ArrayList<Edge> edges) {
		Coordinates cs = new Coordinates(x, y);
		double minDistance = Double.MAX_VALUE;
		ProjectionOnSegment projectionOnSegmentFinal = null;
		for (Edge edge : edges) {
			if(lastFloor==edge.getStartFloorNumber()){
				Coordinates[] coordinates = new EdgeRoute(edge).geometry;
				for(int i=0;i<coordinates.length-1;i++){
					ProjectionOnSegment pos = new ProjectionOnSegment(cs, coordinates[i], coordinates[i+1]);

					if(pos.distance<minDistance){
						minDistance = pos.distance;
						projectionOnSegmentFinal = pos;
					}

					ProjectionOnSegment.getDistance(coordinates[i], coordinates[i+1]);
				}
			}
		}
		return projectionOnSegmentFinal;
	}
}
