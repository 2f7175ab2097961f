/*
 * Fragment that ranges Bluetooth beacons with the AltBeacon BeaconManager. onCreate registers a
 * beacon layout, binds this fragment as consumer and adds it as range notifier; ranging starts
 * once onBeaconServiceConnect fires. Each ranging result is written to the status text and passed
 * to the host activity, which must implement IBeaconListener. onResume and onPause change only the
 * labels, and onDestroy removes notifiers and unbinds.
 */
package com.synelin.navi.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synelin.ikv.R;
import com.synelin.navi.engine.model.LiveBeacon;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconDetectionFragment extends Fragment implements BeaconConsumer, RangeNotifier {

    public static final String TAG = BeaconDetectionFragment.class.getSimpleName();
    private BeaconManager mBeaconMgr;
    /**
     * Assigned in onCreateView; update() writes to them on the UI thread.
     */
    TextView mStatus, mStatusText;
    Region region;

    public static BeaconDetectionFragment newInstance() {
        return new BeaconDetectionFragment();
    }

    public BeaconDetectionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A custom layout is added so the manager can parse this beacon format.
        BeaconParser parser = new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25;i:41-44");

        mBeaconMgr = BeaconManager.getInstanceForApplication(this.getContext());
        mBeaconMgr.getBeaconParsers().add(parser);
        // Binding is what later triggers onBeaconServiceConnect. The notifier routes ranging
        // results to didRangeBeaconsInRegion.
        mBeaconMgr.bind(this);
        mBeaconMgr.addRangeNotifier(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_beacon_detection, container, false);

        mStatus = (TextView) view.findViewById(R.id.status);
        mStatusText = (TextView) view.findViewById(R.id.statusText);

        return  view;
    }

    /**
     * Posts to the UI thread so that beacon callbacks can call it from any thread. A null status
     * leaves the status label as it is.
     */
    void update(final String status, final String statusText) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status != null) mStatus.setText(status);
                mStatusText.setText(statusText);
            }
        });
    }

    /**
     * Changes only the labels; ranging itself is not started or stopped here.
     */
    void startDetection() {
        this.update("Active", "Searching for beacons..");
    }

    void stopDetection() {
        this.update("Stopped", "Not searching for beacons.");
    }

    /**
     * Results are forwarded only while attached, because onDetach clears the listener.
     */
    void updateBeacons(Collection<Beacon> beacons) {
        if (this.mListener != null) {
            this.mListener.onBeaconsUpdate(beacons);
        }
    }

    private IBeaconListener mListener;

    public interface IBeaconListener {
        void onBeaconsUpdate(Collection<Beacon> beacons);
    }

    /**
     * Attaching to a context that does not implement IBeaconListener throws a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IBeaconListener) {
            mListener = (IBeaconListener)context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement " + IBeaconListener.class.getSimpleName());
        }

    }

    /**
     * Removing the notifiers and unbinding stops further callbacks into this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBeaconMgr != null) {
            mBeaconMgr.removeAllMonitorNotifiers();
            mBeaconMgr.removeAllRangeNotifiers();
            mBeaconMgr.unbind(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "pause");
        stopDetection();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "resume");
        startDetection();
    }

    @Override
    public void onBeaconServiceConnect() {
        Log.d(TAG, "beacon-service-connect");

        // The string is the region's unique id. With all three identifiers null, the region
        // matches every beacon the registered parsers recognize.
        region = new Region("f7826da6-4fa2-4e98-8024-bc5b71e0893e", null, null, null);
            try {
                mBeaconMgr.startRangingBeaconsInRegion(region);

            } catch (Exception e) {
                // A failure to start ranging is logged, then passed to onRegionListenFailed.
                Log.e(TAG, "BeaconManager start-ranging-beacons-in-region failed.", e);
                onRegionListenFailed();

            }
        }

    /**
     * This and the two bind methods fulfil BeaconConsumer by delegating to the fragment's context
     * and activity; binding returns false while no activity is attached.
     */
    @Override
    public Context getApplicationContext() {
        return getContext();
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        if (getActivity() != null) {
            getActivity().unbindService(serviceConnection);
        }
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        if (getActivity() != null) {
            return getActivity().bindService(intent, serviceConnection, i);
        }
        else {
            return false;
        }
    }

    /**
     * Rounds to two decimals: 1.23456 becomes 123.456, rounds to 123, and ends as 1.23.
     */
    private Double roundToCm(Double distance) {
        return Math.round(distance*100.0)/100.0;
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        // Produces text like "Beacons nearby: 2 (id: A, distance: 1.23) (id: B, distance: 4.5)",
        // using the id LiveBeacon extracts from each beacon.
        StringBuilder sb = new StringBuilder("");
        sb.append("Beacons nearby: " + beacons.size());
        for (Beacon beacon: beacons) {
            sb.append(" ");
            sb.append("(");
            sb.append("id: " + LiveBeacon.getKontaktBeaconIdFromBeaconData(beacon));
            sb.append(", ");
            sb.append("distance: " + roundToCm(beacon.getDistance()));
            sb.append(")");
        }
        // Passing null keeps the current status label and replaces only the detail text.
        this.update(null, sb.toString());
        this.updateBeacons(beacons);
    }

    private void onRegionListenFailed() {

    }

}
