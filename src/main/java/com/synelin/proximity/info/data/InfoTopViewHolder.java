/*
 * Looks up the top info card's views once in the constructor; fill then writes an event's date,
 * type label, title and accent line color into them each time the holder is bound.
 */
package com.synelin.proximity.info.data;

import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.common.components.FlowLayout;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.modules.autoscrollviewpager.AutoScrollViewPager;

/**
 * Class for viewholder implementations
 */

public class InfoTopViewHolder extends BaseRecyclerViewHolder {
    private AutoScrollViewPager autoScrollViewPager;
    private BaseTextView tvDate;
    private BaseTextView tvPlace;
    private BaseTextView tvTitle;
    private View line;
    private BaseTextView tvEventType;
    private FlowLayout flowLayout;

    private ConstraintLayout clNotification;
    private ImageView ivNotification;
    private BaseTextView tvNotification;

    private BaseItem event;

    public InfoTopViewHolder(View itemView) {
        super(itemView);
        autoScrollViewPager =  ButterKnife.findById(itemView,R.id.autoScrollViewPager);
        tvDate =  ButterKnife.findById(itemView,R.id.tvDate);
        tvPlace =  ButterKnife.findById(itemView,R.id.tvPlace);
        tvTitle =  ButterKnife.findById(itemView,R.id.tvTitle);
        line =  ButterKnife.findById(itemView,R.id.line);
        tvEventType =  ButterKnife.findById(itemView,R.id.tvEventType);
        flowLayout =  ButterKnife.findById(itemView,R.id.flowLayout);

        clNotification = ButterKnife.findById(itemView, R.id.clNotification);
        ivNotification = ButterKnife.findById(itemView, R.id.ivNotification);
        tvNotification = ButterKnife.findById(itemView, R.id.tvNotification);
    }

    @Override
    public void fill(int position, Object item) {
        event = (BaseItem) item;

        tvDate.setText(event.getEventDate());

        // The label falls back from the event's own type title to a string resource id, then to
        // empty text, so a recycled view shows no stale label.
        if(event.event_type_title != null && event.event_type_title.length() > 0){
            tvEventType.setText(event.event_type_title);

        }else{
            int i = event.getEventTypeResId();
            if(i != 0){
                tvEventType.setText(i);
            }else{
                tvEventType.setText("");
            }
        }

        // A null title hides the view and also clears its text.
        if(event.title != null){
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(event.title);
        }else{
            tvTitle.setVisibility(View.GONE);
            tvTitle.setText("");
        }

        // White is the default: a null color keeps it, and a string Color.parseColor rejects, such
        // as "blue-ish", throws and is ignored, so the line stays white, while "#FF0000" makes it
        // red.
        int lineColor = Color.WHITE;
        if (event.color != null) {
            try {
                lineColor = Color.parseColor(event.color);
            } catch (Exception ignored) {

            }
        }
        line.setBackgroundColor(lineColor);
    }
}
