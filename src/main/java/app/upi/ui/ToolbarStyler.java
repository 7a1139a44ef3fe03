/*
 * Styles a checkout toolbar. applyColors sets the background and text colors and tints the
 * navigation icon and logo. setOrderDetails fills the subtitle with the order ID and the title
 * with the amount. Title and subtitle views are found by id once, in the constructor.
 */
package app.upi.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import app.checkout.sdk.DrawableResIds;
import app.checkout.sdk.ViewIds;

import java.util.HashMap;

public class ToolbarStyler {
    public Toolbar toolbar;
    public TextView titleView;
    public TextView subtitleView;

    public ToolbarStyler(Toolbar toolbar) {
        this.toolbar = toolbar;
        titleView = toolbar.findViewById(ViewIds.toolbarTitle);
        subtitleView = toolbar.findViewById(ViewIds.toolbarSubtitle);
    }

    public void applyColors(String customBgColor, String textColor, boolean hideOrderDetails) {
        // An empty string keeps the current color. A non-empty one must be in a format
        // Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException; a
        // null string throws at isEmpty.
        if (!customBgColor.isEmpty()) {
            toolbar.setBackgroundColor(Color.parseColor(customBgColor));
        }

        if (!textColor.isEmpty()) {
            int color = Color.parseColor(textColor);
            titleView.setTextColor(color);
            subtitleView.setTextColor(color);
            tintNavigationIcon(toolbar, color);
        }

        // Visibility is set on every call, whether or not any color was applied.
        subtitleView.setVisibility(hideOrderDetails ? View.GONE : View.VISIBLE);
    }

    public final void tintNavigationIcon(Toolbar toolbar, int color) {
        Drawable navIconOrig = toolbar.getNavigationIcon();

        if (navIconOrig != null) {
            // wrap plus mutate gives the tint its own drawable state, so other drawables from the
            // same resource keep their color.
            Drawable navIcon = DrawableCompat.wrap(navIconOrig);
            DrawableCompat.setTint(navIcon.mutate(), color);
            toolbar.setNavigationIcon(navIcon);
        }

        // The logo is loaded from resources on each call and tinted into the toolbarLogo view even
        // when there is no navigation icon.
        Drawable checkoutLogo = toolbar.getContext().getResources().getDrawable(DrawableResIds.checkoutDrawable);

        if (checkoutLogo != null) {
            Drawable checkoutLogoClone = DrawableCompat.wrap(checkoutLogo);
            DrawableCompat.setTint(checkoutLogoClone.mutate(), color);
            ImageView logoView = toolbar.findViewById(ViewIds.toolbarLogo);
            logoView.setImageDrawable(checkoutLogoClone);
        }
    }


    public void setOrderDetails(HashMap<String, String> orderDetails) {
        if (orderDetails.containsKey("orderId") && !orderDetails.get("orderId").isEmpty()) {
            subtitleView.setText(String.format("Order  #%s", orderDetails.get("orderId")));
        }

        // Amount and currency are shown only together, and a present key with a null value throws
        // here. With amount "100", currency "inr" in any case gives "₹ 100", while currency "usd"
        // gives "100 usd".
        if (orderDetails.containsKey("orderAmount") && !orderDetails.get("orderAmount").isEmpty() && orderDetails.containsKey("orderCurrency") && !orderDetails.get("orderCurrency").isEmpty()) {
            if (orderDetails.get("orderCurrency").equalsIgnoreCase("INR")) {
                titleView.setText(String.format("₹ %s", orderDetails.get("orderAmount")));
            } else {
                titleView.setText(String.format("%s %s", orderDetails.get("orderAmount"), orderDetails.get("orderCurrency")));
            }
        }
    }
}
