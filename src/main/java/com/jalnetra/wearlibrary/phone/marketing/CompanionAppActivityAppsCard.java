/*
 * Builds a card that lists the apps the flat bundle covers, each opening its Play Store page when
 * tapped, followed by a button that opens the shop. update rebuilds the whole card on each call
 * and tells the activity to show it only while the flat bundle is not licensed.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.marketing.InAppShop;
import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.activities.CompanionAppActivityBase;
import com.jalnetra.wearlibrary.phone.features.LicenseState;

/**
 * The apps of this app's collection, which the flat bundle unlocks together, with a button to buy
 * it; hidden once the bundle is owned.
 */
public class CompanionAppActivityAppsCard extends LinearLayout {

    public CompanionAppActivityAppsCard(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void update(final CompanionAppActivityBase activity) {
        // The card is still rebuilt while hidden, so its content is current if a later update
        // shows it.
        activity.showCard(this, !LicenseState.isFlatBundle(getContext()));
        // Clearing first lets update run repeatedly without stacking duplicate rows.
        removeAllViews();

        TextView title = new TextView(getContext());
        title.setText(getResources().getString(R.string.apps_collection, InAppShop.getInstance().getFlatBundleCollection(getContext())));
        title.setTextSize(18);
        addView(title);

        for (final JalnetraWearApps.App app : InAppShop.getInstance().getFlatBundleApps(getContext())) {
            // Inflated against this card for its layout params but not attached; addView below
            // attaches it.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.app_item, this, false);
            ((ImageView) item.findViewById(R.id.appItemIcon)).setImageResource(app.icon);
            ((TextView) item.findViewById(R.id.appItemTitle)).setText(app.name);
            ((TextView) item.findViewById(R.id.appItemSubTitle)).setText(app.description);
            // "appsCard" tags the store visit as coming from this list, while the buy button
            // passes "bundleButton" to the shop.
            item.setOnClickListener(view -> PlayStore.showApp(getContext(), app, "appsCard"));
            addView(item);
        }

        Button buy = new Button(getContext());
        buy.setText(R.string.buy_all_apps);
        buy.setOnClickListener(view -> activity.showShop("bundleButton"));
        addView(buy);
    }
}
