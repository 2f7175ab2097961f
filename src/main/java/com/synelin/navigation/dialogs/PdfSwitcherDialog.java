/*
 * Bottom-anchored dialog that shows a horizontal row of items, each linking to a document. Tapping
 * an item opens its spec_url through the host activity and closes the dialog. Callers fill the
 * list returned by getPdfList before the view is created, because onCreateView binds that list to
 * the adapter once.
 */
package com.synelin.navigation.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.synelin.ikv.R;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.base.holder.PdfSwitcherItemViewHolder;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class PdfSwitcherDialog extends DialogFragment {
    public static final String TAG = PdfSwitcherDialog.class.getSimpleName();

    private BaseRecyclerViewHolderAdapter pdfAdapter;
    private List<BaseItem> pdfList = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so callers add items to it directly.
     */
    public List<BaseItem> getPdfList() {
        return pdfList;
    }

    public static PdfSwitcherDialog newInstance() {
        return new PdfSwitcherDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = R.style.SwitcherDialog;
        setStyle(style, theme);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        View rootView = inflater.inflate(R.layout.dialog_pdf_switcher, container, false);

        RecyclerView pdfRecyclerView = rootView.findViewById(R.id.pdfRecyclerView);
        pdfAdapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.pdf_item, PdfSwitcherItemViewHolder.class);

        initRecyclerView(pdfRecyclerView, pdfAdapter, pdfList);

        return rootView;
    }

    private void initRecyclerView(RecyclerView recyclerView,
                                  BaseRecyclerViewHolderAdapter baseRecyclerViewHolderAdapter,
                                  List<BaseItem> items) {
        // Clicks are enabled here, unlike in the area and level lists. The items sit in a single
        // horizontal row with horizontal dividers.
        baseRecyclerViewHolderAdapter.setOnClickEnabled(true);
        baseRecyclerViewHolderAdapter.setRecyclerView(recyclerView);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(AppApplication.app, 1, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The divider needs a context and is skipped if the fragment is not attached.
        if(getActivity() != null) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.HORIZONTAL));
        }
        recyclerView.setAdapter(baseRecyclerViewHolderAdapter);
        baseRecyclerViewHolderAdapter.setItems(items);
        baseRecyclerViewHolderAdapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Object selectedObject) {
                // The click is ignored once the fragment is detached. The host activity must be an
                // AppToolbarActivity and each item a BaseItem, or the casts fail.
                if(getActivity() != null) {
                    BaseItem baseItem = (BaseItem) selectedObject;
                    ((AppToolbarActivity)getActivity()).openPdfInGoogleDrive(baseItem.spec_url);
                    dismiss();
                }
            }
        });
    }
}
