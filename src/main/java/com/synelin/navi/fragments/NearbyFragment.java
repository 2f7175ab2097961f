/*
 * Shows nearby items either as a single card or as a horizontal scrolling list, with a close
 * button that is only visible in single mode. onCreateView inflates the layout, gives the slider a
 * horizontal LinearLayoutManager and hides the close button. The caller then calls showSingle or
 * showList, each of which switches which holder is visible and fills it through the shared
 * ViewHolder. Each item shows its title and, when it has images, the first image's thumbnail
 * loaded by Picasso. Tapping close calls the listener set with setListener.
 */
package com.synelin.navi.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.synelin.ikv.R;
import com.synelin.navi.map.PathHelper;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navi.model.ImageModel;

import java.util.List;

public class NearbyFragment extends Fragment {

    public static final int TYPE_SINGLE_ITEM = 1;
    public static final int TYPE_ITEM_LIST = 2;

    ImageButton closeButton;

    //-------------single img--------------
    FrameLayout singleHolder;
    /**
     * Wraps singleHolder itself; showSingle creates a new one on every call.
     */
    ViewHolder singleView;

    //-------------slider viewpager--------------
    RecyclerView slider;
    FrameLayout sliderHolder;
    /**
     * Replaced by showList on each call, with the new adapter set on the slider.
     */
    NearbyListAdapter adapter;

    /**
     * Set only through setListener; close taps are ignored while it is null.
     */
    INearbyCallback mListener;

    public interface INearbyCallback {
        void onCloseClicked();
    }


    public NearbyFragment setListener(INearbyCallback listener) {
        mListener = listener;
        return this;
    }

    public static NearbyFragment newInstance() {
        return new NearbyFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_nearby, container, false);

        singleHolder = (FrameLayout) v.findViewById(R.id.singleHolder);
        sliderHolder = (FrameLayout) v.findViewById(R.id.sliderHolder);
        slider = (RecyclerView) sliderHolder.findViewById(R.id.slider);
        LinearLayoutManager hLayoutManager = new LinearLayoutManager(getContext());
        hLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        slider.setLayoutManager(hLayoutManager);

        closeButton = (ImageButton) v.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseClicked();
                }
            }
        });

        // The close icon comes from PathHelper as a bitmap and replaces the button's image.
        Bitmap image = PathHelper.createScaledIconBitmap(getContext(), R.drawable.xoclose);
        closeButton.setImageBitmap(image);


        // Hidden until showSingle, since the list mode has no close button.
        closeButton.setVisibility(View.GONE);

        return v;
    }


    /**
     * Needs onCreateView to have run, because the holders and the close button are only assigned
     * there; returns this for chaining.
     */
    public NearbyFragment showSingle(CommonObjectModel model) {
        singleHolder.setVisibility(View.VISIBLE);
        sliderHolder.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);

        singleView = new ViewHolder(singleHolder);
        singleView.update(model);

        return this;
    }

    /**
     * Same view precondition as showSingle; the list is used as given, and a null list shows no
     * items.
     */
    public NearbyFragment showList(List<CommonObjectModel> items) {
        singleHolder.setVisibility(View.GONE);
        sliderHolder.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.GONE);

        adapter = new NearbyListAdapter(getContext(), items);
        slider.setAdapter(adapter);

        return this;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    //////////////////////////////////////////////
    //            RECYCLER VIEW ADAPTER
    //////////////////////////////////////////////

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept so update can get a Context for Picasso and the adapter can attach a click listener
         * to the whole item.
         */
        View view;
        TextView text;
        ImageView image;

        public ViewHolder(View v) {
            super(v);
            view = v;
            text = (TextView) v.findViewById(lb.library.R.id.title);
            image = (ImageView) v.findViewById(lb.library.R.id.image);
        }

        /**
         * With a null image source the ImageView is left as it was, so a reused view keeps
         * whatever image it showed before.
         */
        public void update(String txt, String imgSrc) {
            text.setText(txt);
            if (imgSrc != null) {
                Picasso.with(view.getContext())
                        .load(imgSrc)
                        .into(image);
            }
        }

        /**
         * Only the first image's thumb is used; a null or empty image list passes null, so the
         * title is shown with no image load.
         */
        public void update(CommonObjectModel itema) {
            ImageModel img = null;
            if (itema.images != null && itema.images.size() > 0) {
                img = itema.images.get(0);
            }
            update(itema.title, img != null ? img.thumb : null);
        }
    }


    class NearbyListAdapter extends RecyclerView.Adapter<ViewHolder> {

        List<CommonObjectModel> items;
        Context mCtx;

        public NearbyListAdapter(Context ctx, List<CommonObjectModel> itema) {
            items = itema;
            mCtx = ctx;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row uses the item_horizontal layout; the ViewHolder expects title and image
            // views in it.
            LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.item_horizontal, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.update(items.get(i));
            // A new click listener is set on every bind; it only writes a log line.
            viewHolder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("FOO", "itemclick");
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the slider shows nothing.
            return items != null ? items.size() : 0;
        }
    }


}
