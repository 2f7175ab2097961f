package com.torroro.framework.base.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description: BaseRecyclerViewHolderAdapter 가 (View) 생성자로 만들어 쓰는 RecyclerView 용 ViewHolder.
 * {@link #fill(int, Object)} 에서 항목을 표시한다.
 */
public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * The adapter sets this after construction, so it is null inside the constructor.
     */
    private BaseRecyclerViewHolderAdapter adapter;

    private Context context;

    /**
     * The adapter creates holders through this (View) constructor, so subclasses must keep the
     * same signature.
     */
    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public BaseRecyclerViewHolderAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseRecyclerViewHolderAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * 어댑터가 넘겨준 Context. 없으면 itemView 의 Context.
     */
    public Context getContext() {
        // Falls back to the item view, so holders the adapter never gave a context still get one.
        return context != null ? context : itemView.getContext();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 항목을 표시한다. 하위 클래스가 구현한다 (기본 구현은 아무것도 하지 않는다).
     *
     * @param position 항목의 위치
     * @param object   항목 데이터
     */
    public void fill(int position, Object object) {
    }
}
