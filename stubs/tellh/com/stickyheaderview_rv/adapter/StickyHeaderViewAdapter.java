// Stand-in for tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter of TellH's StickyHeaderView
// library (not served by the registry): a RecyclerView adapter whose view type is each DataBean's layout;
// it inflates that layout and binds the bean through the ViewBinder registered for the layout.
package tellh.com.stickyheaderview_rv.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class StickyHeaderViewAdapter extends RecyclerView.Adapter<ViewBinder.ViewHolder> {
    private final List<? extends DataBean> displayList;
    private final SparseArray<ViewBinder> binders = new SparseArray<>();

    public StickyHeaderViewAdapter(List<? extends DataBean> displayList) {
        this.displayList = displayList;
    }

    /** Registers the binder for the layout it names. */
    public StickyHeaderViewAdapter RegisterItemType(ViewBinder<? extends DataBean, ? extends ViewBinder.ViewHolder> binder) {
        return RegisterItemType(binder.getItemLayoutId(this), binder);
    }

    /** Registers the binder for the given layout (a binder may serve several layouts). */
    public StickyHeaderViewAdapter RegisterItemType(int layoutId, ViewBinder<? extends DataBean, ? extends ViewBinder.ViewHolder> binder) {
        binders.put(layoutId, binder);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        return displayList.get(position).getItemLayoutId(this);
    }

    @Override
    public ViewBinder.ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return binderFor(layoutId).provideViewHolder(itemView);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(ViewBinder.ViewHolder holder, int position) {
        binderFor(holder.getItemViewType()).bindView(this, holder, position, displayList.get(position));
    }

    @Override
    public int getItemCount() {
        return displayList == null ? 0 : displayList.size();
    }

    private ViewBinder binderFor(int layoutId) {
        ViewBinder binder = binders.get(layoutId);
        if (binder == null) {
            throw new IllegalStateException("No ViewBinder registered for layout 0x" + Integer.toHexString(layoutId));
        }
        return binder;
    }
}
