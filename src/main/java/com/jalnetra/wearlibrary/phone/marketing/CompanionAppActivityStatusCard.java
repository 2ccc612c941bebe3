/*
 * A card that shows the install status message in a single text view. update asks the
 * InstallStatus feature, obtained from the Connection, to check the given wear and phone version
 * codes, then writes each reported message into the view.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.activities.CompanionAppActivityBase;
import com.jalnetra.wearlibrary.phone.connection.Connection;
import com.jalnetra.wearlibrary.phone.features.InstallStatus;

@UserClass
public class CompanionAppActivityStatusCard extends LinearLayout {
  private TextView statusTextView;

  public CompanionAppActivityStatusCard(Context context) {
    super(context);
    init();
  }

  private void init() {
    statusTextView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.activity_app_status_card, null);
    // LinkMovementMethod makes links inside the status message clickable.
    statusTextView.setMovementMethod(LinkMovementMethod.getInstance());
    addView(statusTextView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  public void update(CompanionAppActivityBase activity, int currentRequestedWearAppVersionCode, int currentRequestedPhoneAppVersionCode) {
    getInstallStatus().checkInstallStatus(currentRequestedWearAppVersionCode, currentRequestedPhoneAppVersionCode, new InstallStatus.Callback() {
      @Override
      public void onStatusChanged(int status, String message, String phoneAppUrl) {
        statusTextView.setText(message);
      }
    });
  }

  private InstallStatus getInstallStatus() {
    return Connection.get(getContext(), InstallStatus.class);
  }
}
