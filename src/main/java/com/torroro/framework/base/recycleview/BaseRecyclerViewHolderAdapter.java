/*
 * Binds a list of items to a RecyclerView, creating each holder by reflection from the class at
 * the view type's index. The holder's constructor receives the inflated item view. One shared
 * click listener and one shared long-click listener are attached to every item view when it is
 * created. They map the touched view back to its layout position through the RecyclerView given to
 * `setRecyclerView`, then pass the item at that position to the registered listener. Until
 * `setRecyclerView` is called, clicks reach no listener. The adapter also keeps a `DialogFragment`
 * reference that is exposed through a getter and setter.
 */
package com.torroro.framework.base.recycleview;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseRecyclerViewHolderAdapter extends RecyclerView.Adapter<BaseRecyclerViewHolder> {

    protected Context context;

    protected ArrayList<Integer> layoutIds;

    protected ArrayList<Class> classez;

    private List data;

    /**
     * This is read only in `onCreateViewHolder`, so changing it affects only item views created
     * afterwards.
     */
    private boolean onClickEnabled = true;

    /**
     * Needed to turn a clicked view into a position; while it is null, both click handlers do
     * nothing.
     */
    private RecyclerView recyclerView;

    private DialogFragment dialog;

    protected OnItemClickListener onItemClickListener;

    private OnLongItemClickListener onLongItemClickListener;

    /**
     * @param context
     * @param layoutId
     * @param cls      the class of object what extends BaseRecyclerViewHolder
     */

    public BaseRecyclerViewHolderAdapter(Context context, Integer layoutId, Class cls) {
        this.context = context;

        layoutIds = new ArrayList<>();
        layoutIds.add(layoutId);

        classez = new ArrayList<>();
        classez.add(cls);
    }

    public BaseRecyclerViewHolderAdapter(Context context, ArrayList<Integer> layoutId, ArrayList<Class> cls) {
        this.context = context;

        this.layoutIds = layoutId;

        this.classez = cls;
    }

    public List getData() {
        return data;
    }

    public DialogFragment getDialog() {
        return dialog;
    }

    public void setDialog(DialogFragment dialog) {
        this.dialog = dialog;
    }

    public void setOnClickEnabled(boolean onClickEnabled) {
        this.onClickEnabled = onClickEnabled;
    }

    /**
     * A single instance serves all item views; `getChildLayoutPosition` finds which item was
     * clicked at the moment of the click.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null && recyclerView != null) {
                onItemClickListener.onItemClicked(getItem(recyclerView.getChildLayoutPosition(view)));
            }
        }
    };

    /**
     * Returns true even when no listener runs, so the long press is always reported as handled.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            if (onLongItemClickListener != null && recyclerView != null) {
                onLongItemClickListener.onLongItemClicked(getItem(recyclerView.getChildLayoutPosition(view)));
            }
            return true;
        }
    };

    public void setItems(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // `viewType` indexes both `layoutIds` and `classez`, so the two lists must line up.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutIds.get(viewType), parent, false);

        if (onClickEnabled) {
            view.setOnClickListener(onClickListener);
            view.setOnLongClickListener(onLongClickListener);
        }
        BaseRecyclerViewHolder baseListViewHolder = null;
        try {
            // The holder class must have a public constructor that takes exactly one `View`.
            baseListViewHolder = (BaseRecyclerViewHolder) Class.forName(classez.get(viewType).getName()).getConstructor(new Class[]{View.class}).newInstance(view);

            baseListViewHolder.setAdapter(this);
            baseListViewHolder.setContext(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return baseListViewHolder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewHolder holder, int position) {
        // Only reached when `getItemCount` is above zero, so `data` is non-null here.
        holder.fill(position, data.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeFromObject(position);
    }

    /**
     * Subclasses override this to return an index into `layoutIds` and `classez`; the default 0
     * uses the first entries.
     */
    public int getItemViewTypeFromObject(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Has no null check, so it expects `setItems` to have been called and the position to be in
     * range.
     */
    public Object getItem(int position) {
        return data.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnLongItemClickListener(OnLongItemClickListener onLongItemClickListener) {
        this.onLongItemClickListener = onLongItemClickListener;
    }

    public OnLongItemClickListener getOnLongItemClickListener() {
        return onLongItemClickListener;
    }

    /**
     * Must be called for item click and long-click listeners to be notified.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public interface OnItemClickListener {
        public void onItemClicked(Object item);
    }

    public interface OnLongItemClickListener {
        public void onLongItemClicked(Object item);
    }

}
