package com.torroro.framework.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torroro.framework.util.ResourceUtils;
import com.torroro.framework.util.ViewFinder;

/**
 * Description: 모든 Activity 의 기본 클래스. onCreate 전에 layoutId 를 지정하면 그 레이아웃을 설정하고,
 * 레이아웃을 설정할 때마다 View 타입 필드를 같은 이름의 뷰 아이디로 찾아 채운다 (ViewFinder).
 * searchSuperClass 가 true 면 상위 클래스의 필드도 채운다.
 * addClick 으로 등록한 뷰(혹은 이 Activity 를 OnClickListener 로 받은 뷰)를 누르면 onViewClicked 가 불린다.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** 상위 클래스 필드를 찾을 때 올라가는 단계 수 */
    private static final int SUPER_CLASS_DEPTH = 3;

    /**
     * Set this before super.onCreate runs. With 0 the subclass calls setContentView itself.
     */
    protected int layoutId = 0;

    protected boolean searchSuperClass = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (layoutId != 0)
            setContentView(layoutId);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Fields are filled only after the layout exists, and they are filled again on every
        // setContentView, so they always point at the current layout.
        super.setContentView(layoutResID);
        findViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        findViews();
    }

    /**
     * View 타입 필드를 현재 레이아웃에서 찾아 채운다.
     */
    protected void findViews() {
        // The content frame holds the set layout. The decor view is the fallback when the frame
        // can't be found.
        View root = findViewById(android.R.id.content);
        if (root == null)
            root = getWindow().getDecorView();
        ViewFinder.findAll(this, root, searchSuperClass, SUPER_CLASS_DEPTH);
    }

    /**
     * 뷰 아이디 이름으로 레이아웃의 뷰를 찾아 클릭 리스너로 등록한다. 없는 이름은 건너뛴다.
     */
    protected void addClick(String... viewNames) {
        // Call this after the layout is set. Names with no resource id (0) or no view in the
        // layout are skipped silently.
        View root = findViewById(android.R.id.content);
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
        // All clicks are forwarded here, so subclasses override onViewClicked, not onClick.
        onViewClicked(view);
    }

    /**
     * 등록한 뷰를 눌렀을 때 불린다.
     */
    protected void onViewClicked(View view) {
    }
}
