// Stand-in for lb.library.SearchablePinnedHeaderListViewAdapter of AndroidDeveloperLB's
// PinnedHeaderListView (not served by the registry): a list adapter over getOriginalList() with
// section headers from a SectionIndexer, the pinned header of a PinnedHeaderListView, and a filter
// that keeps the items doFilter() accepts.
package lb.library;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchablePinnedHeaderListViewAdapter<T> extends BaseAdapter
        implements SectionIndexer, AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter, Filterable {
    private SectionIndexer sectionIndexer;
    private int pinnedHeaderBackgroundColor = Color.TRANSPARENT;
    private int pinnedHeaderTextColor = Color.BLACK;
    // the items left by the last non-empty filter, null while unfiltered
    private ArrayList<T> filteredList;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<T> original = getOriginalList();
            if (constraint == null || constraint.length() == 0 || original == null) {
                results.values = null;
                results.count = original == null ? 0 : original.size();
                return results;
            }
            ArrayList<T> kept = new ArrayList<>();
            for (T item : original) {
                if (doFilter(item, constraint)) {
                    kept.add(item);
                }
            }
            results.values = kept;
            results.count = kept.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredList = (ArrayList<T>) results.values;
            notifyDataSetChanged();
        }
    };

    /** The full list the adapter shows when no filter is set. */
    public abstract ArrayList<T> getOriginalList();

    /** Whether the item matches the filter text. */
    public abstract boolean doFilter(T item, CharSequence constraint);

    /** The title of a section, shown in the row headers and the pinned header. */
    public abstract CharSequence getSectionTitle(int sectionIndex);

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }

    public void setPinnedHeaderBackgroundColor(int color) {
        pinnedHeaderBackgroundColor = color;
    }

    public void setPinnedHeaderTextColor(int color) {
        pinnedHeaderTextColor = color;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private List<T> shownList() {
        return filteredList != null ? filteredList : getOriginalList();
    }

    /** Sections only line up with positions while the list is unfiltered. */
    private boolean showsSections() {
        return sectionIndexer != null && filteredList == null && getCount() > 0;
    }

    @Override
    public int getCount() {
        List<T> list = shownList();
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return shownList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows the section title in headerView when the row is the first of its section, else hides it;
     * the optional divider shows between rows of one section.
     */
    protected void bindSectionHeader(TextView headerView, View dividerView, int position) {
        if (!showsSections()) {
            headerView.setVisibility(View.GONE);
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
            return;
        }
        int sectionIndex = getSectionForPosition(position);
        if (getPositionForSection(sectionIndex) == position) {
            headerView.setText(getSectionTitle(sectionIndex));
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
        if (dividerView != null) {
            // no divider under the last row of a section: the next header follows
            dividerView.setVisibility(getPositionForSection(sectionIndex + 1) - 1 == position ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (!showsSections() || position < 0) {
            return PINNED_HEADER_GONE;
        }
        int nextSectionPosition = getPositionForSection(getSectionForPosition(position) + 1);
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {
        TextView header = findTextView(v);
        if (header == null) {
            return;
        }
        header.setText(getSectionTitle(getSectionForPosition(position)));
        if (alpha == 255) {
            v.setBackgroundColor(pinnedHeaderBackgroundColor);
            header.setTextColor(pinnedHeaderTextColor);
        } else {
            v.setBackgroundColor(withAlpha(pinnedHeaderBackgroundColor, alpha));
            header.setTextColor(withAlpha(pinnedHeaderTextColor, alpha));
        }
    }

    private static int withAlpha(int color, int alpha) {
        return Color.argb(Color.alpha(color) * alpha / 255, Color.red(color), Color.green(color), Color.blue(color));
    }

    private static TextView findTextView(View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public Object[] getSections() {
        return sectionIndexer == null ? new Object[0] : sectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndexer == null ? -1 : sectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer == null ? -1 : sectionIndexer.getSectionForPosition(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
