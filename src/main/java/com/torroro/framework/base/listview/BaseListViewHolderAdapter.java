/*
 * Turns a list of items into ListView rows, with one holder object per row that is created by
 * reflection. When `getView` has no recycled row, it uses the position's view type to pick both a
 * holder class and a layout, builds the holder, and inflates the layout. It can force a fixed size
 * on the row, passes the holder and view to `ViewFinder.findAll`, and keeps the holder as the
 * row's tag. On every call, the holder taken from the tag fills the row with that position's item.
 * `layoutIds` and `classez` are parallel lists, and one view type indexes both, so they must stay
 * the same length and in the same order.
 */
package com.torroro.framework.base.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torroro.framework.util.ViewFinder;

import java.util.ArrayList;

public class BaseListViewHolderAdapter extends BaseAdapter {

    /**
     * Entry i is the layout for view type i and must pair with entry i of `classez`.
     */
    public ArrayList<Integer> layoutIds;

    public ArrayList<Class> classez;

    /**
     * -1 means no override; the override applies only when both width and height have been set.
     */
    private int modifiedWidth = -1;
    private int modifiedHeight = -1;

    private Context context;
    private ArrayList data;

    /**
     * @param context
     * @param layoutId
     * @param cls      the class of object what extends BaseListViewHolder
     */

    public BaseListViewHolderAdapter(Context context, Integer layoutId, Class cls) {
        this.context = context;

        layoutIds = new ArrayList<>();
        layoutIds.add(layoutId);

        classez = new ArrayList<>();
        classez.add(cls);
    }

    /**
     * Both lists are stored as the same references, so later changes the caller makes to them show
     * up in this adapter.
     */
    public BaseListViewHolderAdapter(Context context, ArrayList<Integer> layoutId, ArrayList<Class> cls) {
        this.context = context;

        this.layoutIds = layoutId;

        this.classez = cls;
    }

    /**
     * A null list is allowed; `getCount` then reports zero rows.
     */
    public void setItems(ArrayList data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public ArrayList getItems() {
        return data;
    }

    public void setModifiedSize(int width, int height) {
        modifiedWidth = width;
        modifiedHeight = height;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            BaseListViewHolder baseListViewHolder = null;
            try {
                // The holder class needs a public no-argument constructor, because it is
                // instantiated with an empty parameter list.
                baseListViewHolder = (BaseListViewHolder) Class.forName(classez.get(getItemViewType(position)).getName()).getConstructor(new Class[]{}).newInstance();
                baseListViewHolder.setAdapter(this);
                baseListViewHolder.setContext(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            View view = LayoutInflater.from(context).inflate(layoutIds.get(getItemViewType(position)), parent, false);

            // For example, `setModifiedSize(200, 300)` makes each newly inflated row 200 by 300
            // pixels; rows created before that call keep their size when reused.
            if (modifiedWidth != -1 && modifiedHeight != -1) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = modifiedWidth;
                params.height = modifiedHeight;
                view.setLayoutParams(params);
            }

            ViewFinder.findAll(baseListViewHolder, view);

            // Storing the holder in the tag lets a recycled row reuse it, so reflection and view
            // lookup are skipped.
            view.setTag(baseListViewHolder);
            convertView = view;
        }

        BaseListViewHolder baseListViewHolder = (BaseListViewHolder) convertView.getTag();

        baseListViewHolder.fill(position, data.get(position));

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewTypeFromObject(position);
    }

    /**
     * Subclasses override this to return an index below `getViewTypeCount`; the default 0 selects
     * the first layout and class for every row.
     */
    public int getItemViewTypeFromObject(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // There is one view type per registered holder class.
        return classez.size();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }
}
