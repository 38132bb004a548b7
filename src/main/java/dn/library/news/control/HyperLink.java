/*
 * A clickable text span that passes its URL to a listener when tapped. It draws in a per-link
 * color or in a shared default, with or without an underline. The per-link color can arrive
 * embedded in the URL string and is parsed in the constructor. The underline flag and the default
 * color are static, so setting either one affects every link drawn afterwards.
 */
package dn.library.news.control;

import static dn.library.news.Defaults.TAG_XCOLOR;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import dn.library.news.ILinkListener;
import dn.library.utility.DNUtility;

public class HyperLink extends ClickableSpan {

    public static void setHasUnderline(boolean hasUnderline) {
        HAS_UNDER_LINE = hasUnderline;
    }

    public static void setLinkColor(String color) {
        LINK_COLOR = color;
    }

    private static String LINK_COLOR    = "#EA4335";
    private static boolean HAS_UNDER_LINE   = true;

    private String url;
    private String text;
    private String color;

    private ILinkListener listener;

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * The URL has the form "<color>-dn.news.color-<url>". The color loses any "#" and is left-padded
     * to six digits, so "fff" becomes "#000fff".
     */
    public HyperLink(ILinkListener listener, String url,String text) {
        if (url.contains(TAG_XCOLOR)) {
            String[] parts = url.split(TAG_XCOLOR);

            // If nothing follows the tag, split drops the trailing empty part, and url and color
            // both stay null. An empty color part pads to "#000000".
            if (parts.length>1) {
                color = parts[0].replace("#","");
                while (color.length()<6) color = "0"+color;

                color = "#"+color;
                this.url = parts[1];
            }
        }
        else {
            this.url = url;
        }

        this.listener = listener;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onClick(View view) {
        if (listener !=null) {
            listener.onLinkClicked(view, url);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // Replaces the underline setting that the base class always turns on.
        ds.setUnderlineText(HAS_UNDER_LINE);

        // A color that fails to parse is logged, and the text keeps the paint's link color applied
        // by the base class.
        if (color!=null) {
            try {
                ds.setColor(Color.parseColor(color));
            }
            catch (Exception ex) {
                DNUtility.logError(">>> ERROR COLOR: " + color);
            }
        }
        else
            ds.setColor(Color.parseColor(LINK_COLOR));
    }
}
