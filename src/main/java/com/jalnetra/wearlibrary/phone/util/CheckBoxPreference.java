/*
 * A checkbox preference that lets a hosting SettingsActivityBase veto a toggle by its key.
 */
package com.jalnetra.wearlibrary.phone.util;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.wearlibrary.phone.activities.SettingsActivityBase;

@UserClass
public class CheckBoxPreference extends android.preference.CheckBoxPreference {
  public CheckBoxPreference(Context context) {
    super(context);
  }

  public CheckBoxPreference(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  public CheckBoxPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
  }

  @Override
  @MethodMetadata(method = 1540684147751521440L)
  protected void onClick() {
    // Let the settings activity intercept the change
    if (!(getContext() instanceof SettingsActivityBase)
        || !((SettingsActivityBase) getContext()).onInterceptChangePreference(getKey())) {
      super.onClick();
    }
  }
}
