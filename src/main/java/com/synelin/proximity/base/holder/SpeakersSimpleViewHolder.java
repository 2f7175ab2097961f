/*
 * Binds a speaker BaseItem into a swipeable row and sets its outer margins so rows form a one- or
 * two-column grid with wider gaps at the grid edges. fill writes four HTML-unescaped text fields,
 * loads the first image, then derives margins from the adapter position. isInFirstRow and
 * isInLastRow each rebuild the column count from onlyOneSpan and the isTablet and landscape
 * resources exactly as fill does, so all three agree.
 */
package com.synelin.proximity.base.holder;

import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daimajia.swipe.SwipeLayout;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

import org.jsoup.parser.Parser;

public class SpeakersSimpleViewHolder extends BaseRecyclerViewHolder {

    private BaseTextView speakerCompany;

    private BaseTextView speakerTitle;

    private BaseTextView speakerName;

    private BaseTextView speakerPosition;

    private SwipeLayout swipeLayout;

    protected ConstraintLayout clDelete;

    protected LinearLayout top;
    private BaseImageView speakerImage;

    /**
     * Forces one column even on a landscape tablet; it is read on every fill, so set it before
     * binding.
     */
    public boolean onlyOneSpan = false;

    /**
     * Caches in memory and on disk, shows the placeholder for an empty URI or a failed load, and
     * honours EXIF orientation.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnFail(R.drawable.placeholder)
            .considerExifParams(true)
            .build();


    public SpeakersSimpleViewHolder(View itemView) {
        super(itemView);

        ViewFinder.findAll(this, itemView, 2);

        speakerCompany = itemView.findViewById(R.id.speakerCompany);
        speakerTitle = itemView.findViewById(R.id.speakerTitle);
        speakerName = itemView.findViewById(R.id.speakerName);
        speakerPosition = itemView.findViewById(R.id.speakerPosition);

        swipeLayout = itemView.findViewById(R.id.swipeLayout);

        clDelete = itemView.findViewById(R.id.clDelete);

        top = itemView.findViewById(R.id.top);
        speakerImage = itemView.findViewById(R.id.speakerImage);
    }


    @Override
    public void fill(int position, Object object) {
        final BaseItem speaker = (BaseItem) object;

        // Null fields become empty text so a recycled row never shows the previous speaker's
        // values; other fields have HTML entities decoded by jsoup, e.g. "&amp;" becomes "&".
        if (speaker.company != null) {
            speakerCompany.setText(Parser.unescapeEntities(speaker.company, false));
        } else {
            speakerCompany.setText("");
        }

        if (speaker.academic_title != null) {
            speakerTitle.setText(Parser.unescapeEntities(speaker.academic_title, false));
        } else {
            speakerTitle.setText("");
        }

        if (speaker.title != null) {
            speakerName.setText(Parser.unescapeEntities(speaker.title, false));
        } else {
            speakerName.setText("");
        }

        // Stores the speaker id on the name view so handlers of that view can tell which speaker
        // the row shows.
        speakerName.setTag(speaker.id);

        if (speaker.position != null) {
            speakerPosition.setText(Parser.unescapeEntities(speaker.position, false));
        } else {
            speakerPosition.setText("");
        }

        // Uses only the medium size of the first image; with no images the placeholder id is
        // passed together with an empty URL.
        if (speaker.images != null && speaker.images.size() > 0) {
            speakerImage.downloadImage(speaker.images.get(0).medium, R.drawable.placeholder);
        } else {
            speakerImage.downloadImage("", R.drawable.placeholder);
        }

        // Failures in the margin step, such as params that are not FrameLayout.LayoutParams, are
        // only logged, and the text and image already bound stay in place.
        try {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) swipeLayout.getLayoutParams();

            // Start with the side margin on top, left and right and the item margin below; the row
            // and column checks that follow override these.
            int top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
            int bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
            int left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
            int right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);

            if (!isInFirstRow(getAdapterPosition())) {
                top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
            }

            if (isInLastRow(getAdapterPosition())) {
                bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
            }

            int spanCount = onlyOneSpan ? 1 : !onlyOneSpan && getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape) ? 2 : 1;

            // Even positions are the left column, with the side margin on the left and the item
            // margin toward the other column; odd positions mirror this, so position 3 gets the
            // item margin on the left.
            if (spanCount == 2) {
                if (getAdapterPosition() % spanCount == 0) {
                    left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
                    right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
                } else {
                    left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
                    right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
                }
            }

            layoutParams.topMargin = top;
            layoutParams.bottomMargin = bottom;
            layoutParams.leftMargin = left;
            layoutParams.rightMargin = right;

            swipeLayout.setLayoutParams(layoutParams);
        } catch (final Exception exception) {
            Log.d("IZEEE", "SpeakerSimpleViewHolder exception", exception);
        }
    }

    /**
     * The first row is position 0 with one column, or positions 0 and 1 with two.
     */
    private boolean isInFirstRow(int position) {
        int spanCount = onlyOneSpan ? 1 : !onlyOneSpan && getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape) ? 2 : 1;

        return position < spanCount;
    }

    /**
     * The last row is the final position with one column; the final two with two columns and an
     * even count, e.g. 4 and 5 of 6; or only the final one with an odd count, e.g. 4 of 5.
     */
    private boolean isInLastRow(int position) {
        int spanCount = onlyOneSpan ? 1 : !onlyOneSpan && getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape) ? 2 : 1;

        return (spanCount == 1 && position == getAdapter().getItemCount() - 1) ||
                (spanCount == 2 && getAdapter().getItemCount() % 2 == 0 && position >= getAdapter().getItemCount() - 2) ||
                (getAdapter().getItemCount() % 2 == 1 && position >= getAdapter().getItemCount() - 1);
    }
}
