/*
 * A card describing the app's licence: it shows the app icon and version string, plus an upgrade
 * button that opens the shop for versions that are not full. Its expand control swaps the short
 * summary for the full feature list. The host activity controls the card's visibility through
 * showCard, hiding it when the licence is a flat bundle.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.content.Context;
import android.text.Html;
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
import com.jalnetra.wearlibrary.phone.features.LicenseState;

@UserClass
public class CompanionAppActivityVersionCard extends LinearLayout {
  private ViewGroup contentView;

  public CompanionAppActivityVersionCard(Context context) {
    super(context);
    init();
  }

  private void init() {
    contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.activity_app_version_card, null);
    addView(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  public void update(final CompanionAppActivityBase activity) {
    boolean isFullVersion = LicenseState.isFullVersion(getContext());
    // The card is hidden for flat-bundle licences, but it is still populated below.
    activity.showCard(this, !LicenseState.isFlatBundle(getContext()));

    ((ImageView) findViewById(R.id.appVersionCardIcon)).setImageResource(JalnetraWearApps.getAppIcon(getContext()));
    ((TextView) findViewById(R.id.appVersionCardTitle)).setText(activity.getVersionString());
    View button = findViewById(R.id.appVersionCardButton);
    // Full-version users see no upgrade button, but the listener is attached either way.
    button.setVisibility(isFullVersion ? GONE : VISIBLE);

    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.showShop("upgrade");
      }
    });
    final TextView summaryView = (TextView) findViewById(R.id.appVersionCardSummary);
    summaryView.setText(getResources().getString(R.string.full_version_includes));
    final View expandButton = findViewById(R.id.appVersionCardExpand);
    // Reset on each update because the expand click hides it.
    expandButton.setVisibility(View.VISIBLE);
    expandButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        expandButton.setVisibility(View.GONE);
        // Newlines become <br/> before parsing, since Html.fromHtml treats plain newlines as
        // whitespace. The heading is bolded and followed by the features text.
        String text = "<b>" + getResources().getString(R.string.full_version_includes) + "</b>\n" + JalnetraWearApps.getFeaturesText(getContext());
        summaryView.setText(Html.fromHtml(text.replace("\n", "<br/>")));
      }
    });
  }
}
