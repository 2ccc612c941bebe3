/*
 * A list preference whose accepted dialog choice can be vetoed by a hosting SettingsActivityBase,
 * by key, through onInterceptChangePreference.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.phone.activities.SettingsActivityBase;

@UserClass
public class ListPreference extends android.preference.ListPreference {
  public ListPreference(Context context) {
    super(context);
  }

  public ListPreference(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public ListPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
  }

  @Override
  @MethodMetadata(method = 1388287229655262824L)
  protected void onDialogClosed(boolean positiveResult) {
    // Let the settings activity intercept an accepted change
    if (!positiveResult
        || !(getContext() instanceof SettingsActivityBase)
        || !((SettingsActivityBase) getContext()).onInterceptChangePreference(getKey())) {
      super.onDialogClosed(positiveResult);
    }
  }
}
