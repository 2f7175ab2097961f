package com.torroro.framework.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.util.ResourceUtils;
import com.torroro.framework.util.ViewFinder;

/**
 * Description: 모든 Fragment 의 기본 클래스. 생성자에서 layoutId 를 지정하면 그 레이아웃으로 뷰를 만들고,
 * onViewCreated 에서 View 타입 필드를 같은 이름의 뷰 아이디로 찾아 채운다 (ViewFinder).
 * searchSuperClass 가 true 면 상위 클래스의 필드도 채운다.
 * addClick 으로 등록한 뷰(혹은 이 Fragment 를 OnClickListener 로 받은 뷰)를 누르면 onViewClicked 가 불린다.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /** 상위 클래스 필드를 찾을 때 올라가는 단계 수 */
    private static final int SUPER_CLASS_DEPTH = 3;

    /**
     * Set this in the constructor. onCreateView reads it before any subclass code in onViewCreated
     * runs.
     */
    protected int layoutId = 0;

    protected boolean searchSuperClass = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId != 0)
            return inflater.inflate(layoutId, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses must call super.onViewCreated before they use the View fields, because they
        // are filled here.
        ViewFinder.findAll(this, view, searchSuperClass, SUPER_CLASS_DEPTH);
    }

    /**
     * 뷰 아이디 이름으로 레이아웃의 뷰를 찾아 클릭 리스너로 등록한다. 없는 이름은 건너뛴다.
     */
    protected void addClick(String... viewNames) {
        // getView is null before onCreateView and after onDestroyView. Calls made then do nothing,
        // so call this from onViewCreated or later.
        View root = getView();
        if (root == null || viewNames == null)
            return;
        for (String name : viewNames) {
            int id = ResourceUtils.getId(name, root.getContext());
            View view = id != 0 ? root.findViewById(id) : null;
            if (view != null)
                view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        onViewClicked(view);
    }

    /**
     * 등록한 뷰를 눌렀을 때 불린다.
     */
    protected void onViewClicked(View view) {
    }
}
