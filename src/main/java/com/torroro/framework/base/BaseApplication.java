package com.torroro.framework.base;

import android.app.Application;

/**
 * Description: 앱의 Application 이 상속하는 기본 클래스.
 */
public class BaseApplication extends Application {
}
