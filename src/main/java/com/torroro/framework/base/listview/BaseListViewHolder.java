package com.torroro.framework.base.listview;

import android.content.Context;

/**
 * Description: BaseListViewHolderAdapter 가 인자 없는 생성자로 만들어 쓰는 ListView 용 ViewHolder.
 * View 필드는 어댑터가 ViewFinder 로 (필드 이름 = 뷰 아이디) 채워준다. {@link #fill(int, Object)} 에서 항목을 표시한다.
 */
public abstract class BaseListViewHolder {

    /**
     * The adapter sets both fields after the no-argument constructor, so they are null inside the
     * constructor.
     */
    private BaseListViewHolderAdapter adapter;

    private Context context;

    public BaseListViewHolderAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseListViewHolderAdapter adapter) {
        this.adapter = adapter;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @param position 항목의 위치
     * @param object   항목 데이터
     */
    public abstract void fill(int position, Object object);
}
