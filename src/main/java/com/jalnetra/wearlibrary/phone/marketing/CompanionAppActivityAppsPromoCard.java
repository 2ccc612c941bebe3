/*
 * A card view that lists the released apps of a named bundle in two forms: a row of clickable
 * icons in a summary section, and inflated detail rows with icon, name and description. Each icon
 * or row opens that app's store page through PlayStore.showApp with the source tag "banner". The
 * expand control hides the summary and reveals the details. update can be called repeatedly
 * because it clears both lists before refilling them.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.activities.CompanionAppActivityBase;

@UserClass
public class CompanionAppActivityAppsPromoCard extends LinearLayout {
  private ViewGroup contentView;

  public CompanionAppActivityAppsPromoCard(Context context) {
    super(context);
    init();
  }

  private void init() {
    contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.activity_app_apps_promo_card, null);
    addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  /**
   * The bundle string is both formatted into the title and used to look up the apps.
   */
  public void update(CompanionAppActivityBase activity, String bundle) {
    ((TextView) findViewById(R.id.appAppsPromoCardTitle)).setText(getResources().getString(R.string.apps_collection, bundle));
    LinearLayout summaryList = (LinearLayout) findViewById(R.id.appAppsPromoCardSummaryList);
    // Clearing both containers keeps repeated update calls from stacking duplicate entries.
    summaryList.removeAllViews();
    LinearLayout details = (LinearLayout) findViewById(R.id.appAppsPromoCardDetails);
    details.removeAllViews();
    for (final JalnetraWearApps.App app : JalnetraWearApps.getFlatBundleApps(getContext(), bundle)) {
      // Unreleased apps are skipped in both the summary and the detail lists.
      if (app.isReleased) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(app.icon);
        // Converts dp to pixels: at density 2.0 the icon is 100 px square with a 10 px right
        // margin, and the int cast drops any fractional part.
        int size = (int) (50 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = (int) (5 * getResources().getDisplayMetrics().density);
        summaryList.addView(icon, params);
        icon.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            PlayStore.showApp(getContext(), app, "banner");
          }
        });

        View view = LayoutInflater.from(getContext()).inflate(R.layout.app_item, null);
        details.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((ImageView) view.findViewById(R.id.appItemIcon)).setImageResource(app.icon);
        ((TextView) view.findViewById(R.id.appItemTitle)).setText(app.name);
        ((TextView) view.findViewById(R.id.appItemSubTitle)).setText(app.description);
        view.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            PlayStore.showApp(getContext(), app, "banner");
          }
        });
      }
    }

    findViewById(R.id.appAppsPromoCardExpand).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        // Only visibility changes here. Nothing in this class makes the summary visible again, so
        // the expansion stays in place.
        findViewById(R.id.appAppsPromoCardSummary).setVisibility(GONE);
        findViewById(R.id.appAppsPromoCardDetails).setVisibility(VISIBLE);
      }
    });
  }
}
