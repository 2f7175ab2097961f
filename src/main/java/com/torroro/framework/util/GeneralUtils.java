package com.torroro.framework.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.TextView;

import java.math.BigDecimal;

/**
 * Description: 자주 쓰는 변환/체크 함수 모음.
 */
public class GeneralUtils {

    private GeneralUtils() {}

    /**
     * dp 값을 기기의 밀도에 맞는 픽셀 값으로 변환한다.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi divided by 160 gives the scale factor: at 480 dpi, 10 dp becomes 30 px. The
        // float division keeps fractional factors such as 1.5 at 240 dpi.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * "#RRGGBB", "#AARRGGBB" 혹은 '#' 없는 "RRGGBB" 형식의 색 문자열을 색 값으로 변환한다.
     * null 이거나 읽을 수 없는 문자열은 검정색.
     */
    public static int getColorFromString(String color) {
        if (color == null)
            return Color.BLACK;
        String c = color.trim();
        if (c.length() == 0)
            return Color.BLACK;
        // Every string without '#' gets one, so only hex forms can parse. A color name such as
        // "red" becomes "#red" and ends up black.
        if (!c.startsWith("#"))
            c = "#" + c;
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    /**
     * 화면 크기(픽셀). [0]: 가로, [1]: 세로
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * 네트워크에 연결되어 있는지(혹은 연결 중인지) 확인한다.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and that counts as offline.
        if (cm == null)
            return false;
        NetworkInfo activeNw = cm.getActiveNetworkInfo();
        return activeNw != null && activeNw.isConnectedOrConnecting();
    }

    /**
     * 라디안을 도(degree)로 변환한다.
     */
    public static double rad2deg(double rad) {
        return Math.toDegrees(rad);
    }

    /**
     * value 를 소수점 이하 decimalPlaces 자리로 반올림한다.
     */
    public static float round(float value, int decimalPlaces) {
        // Float.toString keeps the short decimal form, so 2.675f rounds half-up to 2.68 instead of
        // going through its binary expansion. NaN or an infinite value makes the BigDecimal
        // constructor throw NumberFormatException.
        return new BigDecimal(Float.toString(value)).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 색 문자열(설정의 기본 글자색)을 주어진 TextView 들의 글자색으로 설정한다. 색이 없으면 바꾸지 않는다.
     */
    public static void setDefaultTextColor(String color, TextView... textViews) {
        // Only a null color leaves the views unchanged. An empty or unreadable string still paints
        // them black. Null entries in textViews are skipped.
        if (color == null || textViews == null)
            return;
        int textColor = getColorFromString(color);
        for (TextView textView : textViews) {
            if (textView != null)
                textView.setTextColor(textColor);
        }
    }
}
