/*
 * Builds rows of buttons from configuration page elements, and as a RecyclerView holder renders
 * such a list into its own item view. create clears the container, makes a text Button for each
 * button element that has text and an ImageButton otherwise, stores the target URL in the view
 * tag, styles the button, loads optional background and icon bitmaps in the background through
 * Picasso, and attaches a click listener that opens the tagged URL with an ACTION_VIEW intent. The
 * static PENDING_TARGETS set is shared by all calls and keeps each Picasso target reachable until
 * its load ends.
 */
package com.synelin.proximity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.util.GeneralUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.config.ConfigPageElement;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PageButtonsView extends BaseRecyclerViewHolder
{
    /**
     * Raw pixel values, since setPadding and setMargins take pixels rather than dp.
     */
    public static final int PADDING_V = 8;
    public static final int PADDING_H = 16;
    public static final int MARGIN = 16;
    public static final int WM = 5;

    // Holds background targets until their loads complete
    private static final Set<Target> PENDING_TARGETS = new HashSet<>();

    List<ConfigPageElement> pageButtons;

    /**
     * Rebuilds buttonsView from scratch on each call; baseitem is read only for elements that have
     * no URL but do have a vhsType.
     */
    public static void create(final ViewGroup buttonsView, List<ConfigPageElement> pageElements, String lang, BaseItem baseitem)
    {
        buttonsView.removeAllViews();
        final Context ctx = buttonsView.getContext();

        LinearLayout.LayoutParams lp;
        // Inside HomeActivity buttons stretch to full width with fixed margins; elsewhere they
        // wrap their content and use the class constants. A single LayoutParams object is shared
        // by every button added.
        if (ctx != null && ctx instanceof HomeActivity)
        {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(71, 26, 71, 26);
        }
        else
        {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(PADDING_H, MARGIN, PADDING_H, MARGIN);
        }

        lp.gravity = Gravity.CENTER;


        for (ConfigPageElement element : pageElements)
        {
            if ("button".equals(element.type) == false) continue;

            Button btn = null;
            ImageButton imgBtn = null;

            // Whether the element has text decides the widget: text gives a Button labeled for
            // lang, no text gives an ImageButton with no label.
            if (element.text != null)
            {
                btn = new Button(ctx);
                btn.setText(element.text.getTextForLang(lang));
            }
            else
            {
                imgBtn = new ImageButton(ctx);

            }

            // The tag holds the destination URL that the click listeners read back.
            if (element.getUrl() != null)
            {
                if (btn != null)
                {
                    btn.setTag(element.getUrl());
                }
                else
                {
                    imgBtn.setTag(element.getUrl());
                }
            }
            else
            {
                // An element with neither a URL nor a vhsType is dropped and adds no view.
                if (element.vhsType == null)
                {
                    continue;
                }
                else
                {
                    // With a baseitem, its vhs_type picks one of two ticket addresses, and any
                    // other value leaves url null, so the button appears but taps do nothing;
                    // without a baseitem the default programme address formatted with lang is
                    // used.
                    String url = null;
                    if (baseitem != null)
                    {
                        if (baseitem.vhs_type.equals("filmtheatre"))
                        {
                            url = String.format("http://tickets.example/events.aspx?eventseriesid=13&lang=%s", lang);
                        }
                        else if (baseitem.vhs_type.equals("planetarium"))
                        {
                            url = String.format("http://tickets.example/events.aspx?eventseriesid=6&lang=%s", lang);
                        }
                    }
                    else
                    {
                        url = String.format("https://m.museum.example/%s/filmtheatre/programme-tickets", lang);
                    }

                    if (btn != null)
                    {
                        btn.setTag(url);
                    }
                    else
                    {
                        imgBtn.setTag(url);
                    }
                }
            }

            // Clears the platform default background before the configured styling is applied.
            if (btn != null) btn.setBackground(null);
            else imgBtn.setBackground(null);

            if (element.getButtonBackgroundImage() != null && ctx != null)
            {
                final Button finalBtn = btn;
                final ImageButton finalImgBtn = imgBtn;
                // Sizes a text button to two thirds of the container width at the image's aspect
                // ratio: with a 600 px container, bW = 600 − 200 = 400, and a 200×50 image gives
                // bH = 400 / 200 × 50 = 100; an ImageButton instead shows the bitmap as its image
                // without resizing.
                final Target bgTarget = new Target()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        // Removed first, so the target leaves the set whatever the rest of the
                        // callback does.
                        PENDING_TARGETS.remove(this);
                        int iW = bitmap.getWidth();
                        int iH = bitmap.getHeight();

                        int vW = buttonsView.getWidth();
                        float bW = vW - (vW / 6.0f * 2);
                        float bH = (bW / (float)iW) * iH;

                        Drawable buttonDrawable = new BitmapDrawable(ctx.getResources(), bitmap);
                        if (finalBtn != null)
                        {
                            finalBtn.setWidth(Math.round(bW));
                            finalBtn.setHeight(Math.round(bH));
                            finalBtn.setBackground(buttonDrawable);
                        }
                        else finalImgBtn.setImageDrawable(buttonDrawable);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable)
                    {
                        PENDING_TARGETS.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {}
                };
                // Picasso keeps only a weak reference to a Target, so this strong reference keeps
                // the anonymous target alive until one of its callbacks removes it.
                PENDING_TARGETS.add(bgTarget);
                Picasso.with(ctx).load(element.getButtonBackgroundImage()).into(bgTarget);
            }

            if (element.getImage() != null && !element.getImage().isEmpty() && ctx != null)
            {
                final Button finalBtn = btn;
                final Target iconTarget = new Target()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        PENDING_TARGETS.remove(this);
                        Drawable iconDrawable = new BitmapDrawable(ctx.getResources(), bitmap);
                        // The icon is drawn in a fixed 64×64 pixel box left of the text;
                        // ImageButtons get no icon because finalBtn is null for them.
                        iconDrawable.setBounds(0, 0, 64, 64);
                        if (finalBtn != null)
                        {
                            finalBtn.setCompoundDrawables(iconDrawable, null, null, null);
                            finalBtn.setGravity(Gravity.CENTER);
                            finalBtn.setCompoundDrawablePadding(18);
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable)
                    {
                        PENDING_TARGETS.remove(this);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {}
                };
                PENDING_TARGETS.add(iconTarget);
                Picasso.with(ctx).load(element.getImage()).into(iconTarget);
            }

            // Title color applies only to text buttons.
            if (element.titleColor != null && btn != null)
            {
                btn.setTextColor(GeneralUtils.getColorFromString(element.titleColor));
            }

            // Inside HomeActivity the configured color is ignored: one specific background image
            // gets the insta drawable, text containing FACEBOOK gets the fb drawable, and all
            // others get the app color resource. These run right away, so a background bitmap that
            // loads later replaces them.
            if (element.buttonBackgroundColor != null && btn != null)
            {
                if (ctx != null && ctx instanceof HomeActivity)
                {
                    if (element.buttonBackgroundImage != null && element.buttonBackgroundImage.equals("http://static.example/config/9/insta_btn_bg.png"))
                    {
                        btn.setMaxLines(2);
                        btn.setBackgroundResource(R.drawable.insta_btn_bg);
                    }
                    else if (btn.getText().toString().toUpperCase().contains("FACEBOOK"))
                    {
                        btn.setMaxLines(2);
                        btn.setBackgroundResource(R.drawable.fb_bg);
                    }
                    else
                    {
                        btn.setBackgroundColor(ContextCompat.getColor(ctx, R.color.buttonBackgroundColor));
                    }
                }
                else
                {
                    btn.setBackgroundColor(GeneralUtils.getColorFromString(element.buttonBackgroundColor));
                }
            }

            if (btn != null)
            {
                btn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View onClickView)
                    {
                        // Taps do nothing without a String tag or a context, and an empty tag is
                        // ignored as well.
                        if (onClickView.getTag() == null || !(onClickView.getTag() instanceof String) || ctx == null) return;

                        String url = (String)onClickView.getTag();
                        if (url == null || url.isEmpty()) return;

                        try
                        {
                            // The two app-specific profile prefixes are rewritten into their web
                            // profile addresses so a browser can open them; other URLs pass
                            // through unchanged.
                            if(url.toLowerCase().startsWith("fb://"))
                            {
                                url = url.replace("fb://profile/","https://www.facebook.com/");
                            }
                            else if(url.toLowerCase().startsWith("instagram://"))
                            {
                                url = url.replace("instagram://user?username=","https://www.instagram.com/");
                            }
                            // A failed start, such as no activity able to handle the URI, shows a
                            // short toast instead of crashing.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            ctx.startActivity(browserIntent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(ctx, "No handler found for: " + url, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            if (imgBtn != null)
            {
                imgBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View onClickView)
                    {
                        // Image buttons open the tagged URL as it is, without the scheme rewriting
                        // that text buttons apply.
                        if (onClickView.getTag() == null || !(onClickView.getTag() instanceof String) || ctx == null) return;

                        String url = (String)onClickView.getTag();
                        if (url == null || url.isEmpty()) return;

                        try
                        {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            ctx.startActivity(browserIntent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(ctx, "No handler found for: " + url, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            if (btn != null)
            {
                // Horizontal padding is five times PADDING_H, 80 px, and vertical padding is 8 px.
                btn.setPadding(PADDING_H * 5, PADDING_V, PADDING_H * 5, PADDING_V);
                btn.setMaxLines(2);
                btn.setGravity(Gravity.CENTER);
                buttonsView.addView(btn, lp);
            }
            else
            {
                buttonsView.addView(imgBtn, lp);
            }
        }
    }

    public PageButtonsView(@NonNull View itemView)
    {
        super(itemView);
    }

    /**
     * The row's data is taken to be the config element list and baseitem is null, so vhsType
     * elements get the default address; any exception, including a wrong data type, is printed and
     * rendering stops.
     */
    @Override
    public void fill(int position, Object data)
    {
        super.fill(position, data);
        try
        {
            create((ViewGroup) itemView, (List<ConfigPageElement>)data, AppApplication.app.getCurrentLanguage(), null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
