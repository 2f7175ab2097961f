// Stand-in for tellh.com.stickyheaderview_rv.adapter.DataBean of TellH's StickyHeaderView library (not
// served by the registry): one row of a StickyHeaderViewAdapter, naming the layout it is shown with.
package tellh.com.stickyheaderview_rv.adapter;

public abstract class DataBean implements Comparable<DataBean> {
    /** The layout of this row; the adapter binds it through the ViewBinder registered for that layout. */
    public abstract int getItemLayoutId(StickyHeaderViewAdapter adapter);

    /** Whether this row is a header that stays pinned at the top while its section scrolls. */
    public boolean shouldSticky() {
        return false;
    }
}
