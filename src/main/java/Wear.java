/*
 * Defines two analytics events: "playstore_available", recorded once at application creation with
 * Play Store availability, and "standalone_mode", checked on entry to two hooked methods against
 * the stored standalone choice. Each definition has its own try block, so a failure in one still
 * lets the other register.
 */
import android.app.Application;
import android.content.Context;

import com.jalnetra.backbone.api.Api;
import com.jalnetra.backbone.api.define.DefineHookRuntime;
import com.jalnetra.backbone.api.runtime.RuntimeApi;
import com.jalnetra.wearlibrary.wear.features.CompanionApp;
import com.jalnetra.wearlibrary.wear.util.PlayServicesAnalytics;

class Wear {
  void define() {
    try {
      Api.defineEvent("playstore_available").asFirstOccurrenceOf()
        .onApplicationCreate((Application a) -> Api.property(PlayServicesAnalytics.getPlayStoreAvailabilityString(a)));
    } catch (Throwable t) {
      RuntimeApi.onDefineEventError(t);
    }
    try {
      // Hook targets are identified by precomputed class and method ids
      ((DefineHookRuntime) ((DefineHookRuntime) Api.defineEvent("standalone_mode").asEachOccurrenceOf())
        .onEnter(-134445014981493763L, 175100928597906045L, (self, context) -> {
          // Returns a property only when the stored choice is not standalone; null records
          // nothing.
          return !CompanionApp.userChoiceStandalone((Context) context) ? Api.property(true) : null;
        }))
        .onEnter(-134445014981493763L, 451543466119445644L, (self, context) -> {
          // Mirrors the first hook: it reports false only when standalone is already chosen.
          return CompanionApp.userChoiceStandalone((Context) context) ? Api.property(false) : null;
        });
    } catch (Throwable t) {
      RuntimeApi.onDefineEventError(t);
    }
  }
}
