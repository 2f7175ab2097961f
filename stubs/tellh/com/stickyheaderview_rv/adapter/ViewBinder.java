// Stand-in for tellh.com.stickyheaderview_rv.adapter.ViewBinder of TellH's StickyHeaderView library (not
// served by the registry): makes the view holder for one layout and binds a DataBean to it.
package tellh.com.stickyheaderview_rv.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ViewBinder<T extends DataBean, VH extends ViewBinder.ViewHolder> {
    public abstract VH provideViewHolder(View itemView);

    public abstract void bindView(StickyHeaderViewAdapter adapter, VH holder, int position, T entity);

    public abstract int getItemLayoutId(StickyHeaderViewAdapter adapter);

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View rootView) {
            super(rootView);
        }
    }
}
