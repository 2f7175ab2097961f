/*
 * Fragment that shows only the fragment_empty layout and has no state or behavior of its own.
 */
package com.synelin.proximity.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelin.proximity.R;

/**
 * An empty fragment that only shows the empty layout.
 */
public class EmptyFragment extends Fragment {
    /**
     * The public no-argument constructor lets the framework recreate the fragment.
     */
    public EmptyFragment() {
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_empty, container, false);
    }

}
