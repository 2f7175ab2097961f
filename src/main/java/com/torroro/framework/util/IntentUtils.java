package com.torroro.framework.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Description: 외부 앱(브라우저, 메일, 전화)을 여는 Intent 모음. Activity 가 아닌 Context 에서도 부를 수 있다.
 */
public class IntentUtils {

    private IntentUtils() {}

    /**
     * 브라우저로 url 을 연다.
     */
    public static boolean viewURL(Context context, String url) {
        return viewURL(context, url, null);
    }

    /**
     * 브라우저로 url 을 연다. chooserTitle 이 있으면 앱 선택 창을 띄운다.
     */
    public static boolean viewURL(Context context, String url, String chooserTitle) {
        if (url == null)
            return false;
        String u = url.trim();
        if (!u.contains("://"))
            u = "http://" + u;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));
        return start(context, intent, chooserTitle);
    }

    /**
     * 메일 앱으로 address 에게 보내는 메일을 작성한다.
     */
    public static boolean composeMail(Context context, String address, String subject) {
        if (address == null)
            return false;
        // SENDTO with a mailto: URI offers only mail apps. The address also goes into EXTRA_EMAIL
        // for apps that read that extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim()));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address.trim()});
        if (subject != null)
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return start(context, intent, null);
    }

    /**
     * 전화 앱에 번호("tel:..." 형식 혹은 번호만)를 입력해 연다.
     */
    public static boolean dialNumber(Context context, String number) {
        if (number == null)
            return false;
        String n = number.trim();
        if (!n.startsWith("tel:"))
            n = "tel:" + n;
        // Spaces are stripped after the prefix is added, so " 02 123 4567" becomes
        // "tel:021234567". ACTION_DIAL only fills in the dialer and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(n.replace(" ", "")));
        return start(context, intent, null);
    }

    private static boolean start(Context context, Intent intent, String chooserTitle) {
        if (context == null)
            return false;
        Intent toStart = chooserTitle != null ? Intent.createChooser(intent, chooserTitle) : intent;
        // A non-Activity context needs a new task to start an activity. When a chooser wraps the
        // intent, the flag goes on the chooser.
        if (!(context instanceof Activity))
            toStart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(toStart);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
