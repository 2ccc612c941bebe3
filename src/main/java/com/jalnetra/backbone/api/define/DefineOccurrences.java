/*
 * Picks how often a hook fires: each as* method returns a DefineHook for the registration that
 * follows, while the two session methods return void and end the chain.
 */
package com.jalnetra.backbone.api.define;

import android.support.annotation.Keep;

@Keep
public interface DefineOccurrences {
   DefineHook asFirstOccurrenceOf();
   DefineHook asEachOccurrenceOf();

   DefineHook asFirstOccurrencePerAppVersionOf();
   DefineHook asFirstOccurrencePerMinuteOf();
   DefineHook asFirstOccurrencePerHourOf();
   DefineHook asFirstOccurrencePerDayOf();
   DefineHook asFirstOccurrencePerWeekOf();
   DefineHook asFirstOccurrencePerMonthOf();
   DefineHook asFirstOccurrencePerSecondOf();
   void asEachSessionStartWithParameters(String  ... parameters);
   void asEachSessionEnd();
}
