public class probes {
  /**
   * Class names are held as plain strings rather than class references. MyDefaultProbes comes
   * ahead of DefaultProbes.
   */
  public static String[] classes = {"MyDefaultProbes","Wear","DefaultProbes"};
  /**
   * Event and property names used by the probes, including "playstore_available" and
   * "standalone_mode" from Wear, plus separator entries " " and "/": the event names, the
   * parameter keys and the label separators, each listed once.
   */
  public static String[] strings = {"app_version","is_subscription","language","setUserChoiceStandalone","source","session_start","first_run","activity_stop","crash","notification","features","view","in_app_product_impression","user_info","session_end"," ","build_app_id","version_code","window_hidden","playstore_available","market_impression","/","market","install","standalone_mode","campaign","other_app_uninstall","sdk","device","build_variant","market_click","memory","activity","android","update","medium","locale","currency_code","manufacturer","notification_shown","is_update","term","build_version_code","other_app_impression","activity_start","process","is_watch","view_id","display","in_app_product_purchase","thread","probes_time","other_app_install","url","setUserChoiceCompanion","app_name","device_info","version_name","window_shown","launch_action","input_action","notification_action","opt_in","window","touch_action"};
  public static long buildtime = 1588232796091L;
}
