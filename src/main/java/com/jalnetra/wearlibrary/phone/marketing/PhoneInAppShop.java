/*
 * Plugs phone-specific behaviour into the shared InAppShop base class: shop popups go to
 * PhoneShopPopup, conversions to Analytics, and license reads and writes to LicenseState, all
 * using the inherited context field. The constructor is private, so instances come only from the
 * static init. The constructor runs the superclass setup and then starts billing through an
 * inherited call.
 */
package com.jalnetra.wearlibrary.phone.marketing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.marketing.InAppShop;
import com.jalnetra.wearlibrary.phone.features.Analytics;
import com.jalnetra.wearlibrary.phone.features.LicenseState;

@UserClass
public class PhoneInAppShop extends InAppShop {

  public static void init(Context context,
      int googleApiKeyInArrayRes,
      int inAppShopBannerDrawableRes,
      PendingIntent inAppShopPopupPendingIntent) {
    // The new instance is not stored here, so each call to init builds a separate shop object, and
    // each one runs the billing setup in the constructor.
    new PhoneInAppShop(context, googleApiKeyInArrayRes, inAppShopBannerDrawableRes, inAppShopPopupPendingIntent);
  }

  private PhoneInAppShop(Context context,
      int googleApiKeyInArrayRes,
      int inAppShopBannerDrawableRes,
      PendingIntent inAppShopPopupPendingIntent) {
    super(context, googleApiKeyInArrayRes, inAppShopBannerDrawableRes, inAppShopPopupPendingIntent);
    // This runs after the superclass constructor, so inherited state such as context is already
    // assigned when billing setup begins.
    initGooglePlayInAppBillingService();
  }

  @Override
  protected void showShopPopup(Activity activity, String productId) {
    PhoneShopPopup.show(activity, productId);
  }

  @Override
  protected void logConversion(String productName, String productId, String transactionId, String currency, String developerPayload,
      double priceInCents, String category, String actionType, long quantity) {
    Analytics.logConversion(context, productName, productId, transactionId, currency, developerPayload,
        priceInCents, category, actionType, quantity);
  }

  @Override
  protected void updateLicenseState(boolean fullVersion) {
    // The second argument is always true for updates coming from the shop; only fullVersion
    // varies.
    LicenseState.updateLicenseState(context, true, fullVersion);
  }

  @Override
  protected boolean isFullVersionNoBundle() {
    // The no-bundle question is answered by LicenseState's single full-version check.
    return LicenseState.isSingleFullVersion(context);
  }

  @Override
  protected boolean isFullVersion() {
    return LicenseState.isFullVersion(context);
  }

  @Override
  protected boolean isFlatBundle() {
    return LicenseState.isFlatBundle(context);
  }

  @Override
  protected boolean postNotifications() {
    // Always true, so the phone shop always reports that it may post notifications.
    return true;
  }

}
