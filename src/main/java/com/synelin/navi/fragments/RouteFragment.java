/*
 * Holds a start and an end point, shows each as a text label, and searches a path between them
 * through the graph of the start point's level once both are set. Results go to the host through
 * OnRouteStatusListener. setFrom and setTo store their point and call update, which refreshes the
 * labels and, when both points exist, starts the search. setNearingFrom separately snaps a map
 * position to the nearest graph edge and reports that edge's end vertices. The listener is taken
 * from the host on attach and cleared on detach.
 */
package com.synelin.navi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.ikv.R;
import com.synelin.navi.engine.NavigationEngine;
import com.synelin.navi.engine.path.PathUtil;
import com.synelin.navi.engine.path.model.LevelGraph;
import com.synelin.navi.engine.path.model.Node;
import com.synelin.navi.engine.path.model.Vertex;
import com.synelin.navi.model.PointModel;

import java.util.List;

/**
 * Fragment to provide info when calculating a route
 */
public class RouteFragment extends Fragment {
    public static final String TAG = RouteFragment.class.getSimpleName();
    private OnRouteStatusListener mListener;
    private ViewHolder mViewHolder;
    private PointModel from;
    private PointModel to;

    public static RouteFragment newInstance() {
        return new RouteFragment();
    }

    /**
     * Builds the graph for the given level and looks for the edge closest to the position; only
     * when the calculator succeeds and a listener is attached are the edge's start and end
     * vertices reported as point models. Otherwise nothing is reported.
     */
    public void setNearingFrom(LatLng position, String levelId) {
        LevelGraph graph = LevelGraph.getForLevel(NavigationEngine.getInstance().getMapInfo()
                .getAreaLevelByLevelId(levelId).getLevel());
        NearestCalculator calculator = new NearestCalculator(graph);
        if (calculator.calculate(position.latitude, position.longitude)) {
            if (mListener != null) {
                mListener.onNearing(position, graph.getVertexes().get(calculator.getResult().edge.startVertexIndex).toPointModel(),
                        graph.getVertexes().get(calculator.getResult().edge.endVertexIndex).toPointModel());
            }
        }
    }

    /**
     * Uses the graph of the start point's level only, for both endpoints. It requires both points
     * to be non-null, and hands the found node and its shortest path to onRouteCalculated.
     */
    private void startRouteCalculation() {
        String levelId = from.getLevelId();
        LevelGraph graph = LevelGraph.getForLevel(NavigationEngine.getInstance().getMapInfo()
                .getAreaLevelByLevelId(levelId).getLevel());
        PathUtil u = new PathUtil();
        Node node = u.find(graph, Vertex.fromPointModel(from), Vertex.fromPointModel(to));
        Log.d(TAG, "path found: " + node.getShortestPath());
        onRouteCalculated(node.getShortestPath(), node);
    }

    /**
     * Returns before anything, including the route search, until onCreateView has built the view
     * holder. Points set earlier are stored but no route is computed for them.
     */
    private void update() {
        if (mViewHolder == null) {
            return;
        }
        if (from != null) {
            mViewHolder.setRouteFrom("from:" + from.toString());
        } else {
            mViewHolder.setRouteFrom("from:-");
        }
        if (to != null) {
            mViewHolder.setRouteTo("to:" + to.toString());
        } else {
            mViewHolder.setRouteTo("to:-");
        }
        // Each setFrom or setTo call made while both points are set starts a new search.
        if (from != null && to != null) {
            startRouteCalculation();
        }
    }

    public PointModel getFrom() {
        return from;
    }

    public PointModel getTo() {
        return to;
    }

    /**
     * Returns this so that calls chain. For example, setFrom(a).setTo(b) refreshes the labels
     * twice but searches only on the second call.
     */
    public RouteFragment setFrom(PointModel from) {
        this.from = from;
        update();
        return this;
    }

    public RouteFragment setTo(PointModel to) {
        this.to = to;
        update();
        return this;
    }

    public RouteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_route, container, false);
        mViewHolder = new ViewHolder(rootView);
        return rootView;
    }

    public void onRouteCalculated(List<Node> path, Node lastPathNode) {
        if (mListener != null) {
            mListener.onRouteCalculated(path, lastPathNode);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the listener only if it implements the interface. Otherwise a warning
        // is logged and route and nearing results are dropped.
        if (context instanceof OnRouteStatusListener) {
            mListener = (OnRouteStatusListener) context;
        } else {
            Log.w(TAG, context.toString() + " should implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches a host that is no longer attached.
        mListener = null;
    }

    /**
     * Caches the two labels from the fragment_route layout so update can set their text without
     * looking them up again.
     */
    class ViewHolder {
        TextView routeFrom;
        TextView routeTo;

        public ViewHolder(View rootView) {
            this.routeFrom = (TextView) rootView.findViewById(R.id.routeFrom);
            this.routeTo = (TextView) rootView.findViewById(R.id.routeTo);
        }

        public void setRouteFrom(String from) {
            this.routeFrom.setText(from);
        }

        public void setRouteTo(String to) {
            this.routeTo.setText(to);
        }
    }

    public interface OnRouteStatusListener {
        void onRouteCalculated(List<Node> path, Node lastPathNode);
        void onNearing(LatLng position, PointModel arcStart, PointModel arcEnd);
    }
}
