/*
 * Lets a PreferenceActivity use AppCompat support features, such as a support action bar and
 * toolbar, by routing its content, menu, title and lifecycle calls to one lazily created
 * AppCompatDelegate. Each override either forwards straight to the delegate or calls the platform
 * superclass first and then the delegate, so both see every lifecycle step. Each method body is
 * wrapped so that a runtime hook is told on entry, and on any Throwable, when the class's static
 * toggles are set. Any Throwable is rethrown unchanged, so the wrapping never alters normal
 * behaviour.
 */
package com.jalnetra.wearlibrary.phone.activities;

import android.preference.PreferenceActivity;

import com.jalnetra.backbone.runtime.UserClass;

@UserClass() public abstract class AppCompatPreferenceActivity
  extends PreferenceActivity
{
  /**
   * Created on first use by getDelegate and kept for the life of the activity. Every method
   * reaches it through getDelegate, never through the field, so it is always non-null by the time
   * it is used.
   */
  @com.jalnetra.backbone.runtime.FieldMetadata(field = 2345831167146506707L) private android.support.v7.app.AppCompatDelegate mDelegate;
  /**
   * When true, each method reports its entry and arguments to the runtime hook before doing its
   * work.
   */
  @com.jalnetra.backbone.runtime.OnEnterToggle() private static boolean $ON_ENTER_TOGGLE;
  /**
   * When true, each method reports a caught Throwable, with the same arguments, before rethrowing
   * it.
   */
  @com.jalnetra.backbone.runtime.OnThrowToggle() private static boolean $ON_THROW_TOGGLE;

  /**
   * Registers the class with the runtime; it is called once, from the static initializer at the
   * end of the class.
   */
  private static void $__backbone_init__()
  {
    com.jalnetra.backbone.runtime.RT.onClassInit(AppCompatPreferenceActivity.class, -2772107454595282056L, -2772107454595282056L);
  }

  /**
   * The constructor only reports entry, passing null instead of the instance to the hook; no
   * delegate is created here.
   */
  public AppCompatPreferenceActivity(){
    super();
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(809697635593236355L, null);
      }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 809697635593236355L, null);
    throw th;}
    return;
  }

  /**
   * The order matters: installViewFactory must run before super.onCreate so AppCompat can supply
   * its own widgets when the preference views are inflated. The delegate's onCreate also runs
   * before the superclass's.
   */
  @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = -219028450301434309L) protected void onCreate(android.os.Bundle savedInstanceState){
    // Registers this activity with the runtime along with a variant name, a build identifier and
    // the probe download and report endpoints. This runs on every onCreate, before the entry hook
    // and before any delegate work.
    try {com.jalnetra.backbone.runtime.RT.onContext(this, 1588659510816L, "weatherMobileRelease", "7f16e7a2", true, "https://direct.probes.example/project/PROJECT_ID/variant/weatherMobileRelease/audience/dev/probes.zip", "https://cdn.probes.example/project/PROJECT_ID/variant/weatherMobileRelease/audience/public/probes.zip", "https://ingest.probes.example/api/report/v1alpha1/data/project/PROJECT_ID");
    if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(618932131505786789L, this, savedInstanceState);
    this.getDelegate().installViewFactory();
    this.getDelegate().onCreate(savedInstanceState);
    super.onCreate(savedInstanceState);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 618932131505786789L, this, savedInstanceState);
    throw th;}
  }

  /**
   * The superclass runs first and then the delegate, so the delegate finishes its setup after the
   * platform's post-create step.
   */
  @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = 2110959680032393025L) protected void onPostCreate(android.os.Bundle savedInstanceState){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(81147626924968827L, this, savedInstanceState);
    super.onPostCreate(savedInstanceState);
    this.getDelegate().onPostCreate(savedInstanceState);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 81147626924968827L, this, savedInstanceState);
    throw th;}
  }

  /**
   * As annotated, this may return null when the delegate has no action bar, so callers must check
   * the result.
   */
  @android.support.annotation.Nullable() public android.support.v7.app.ActionBar getSupportActionBar(){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-7116102013766724320L, this);
    return this.getDelegate().getSupportActionBar();
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -7116102013766724320L, this);
    throw th;}
  }

  /**
   * The given toolbar becomes the action bar through the delegate. Overrides must call this
   * implementation, as CallSuper demands.
   */
  @android.support.annotation.CallSuper() public void setSupportActionBar(@android.support.annotation.Nullable() android.support.v7.widget.Toolbar toolbar){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-2227420262821571433L, this, toolbar);
    this.getDelegate().setSupportActionBar(toolbar);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -2227420262821571433L, this, toolbar);
    throw th;}
  }

  /**
   * Returns the delegate's inflater, so menus are inflated with AppCompat support rather than by
   * the platform activity.
   */
  @Override public android.view.MenuInflater getMenuInflater(){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-1324241105500893720L, this);
    return this.getDelegate().getMenuInflater();
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -1324241105500893720L, this);
    throw th;}
  }

  /**
   * All three setContentView forms and addContentView skip the superclass entirely and hand the
   * view or layout id to the delegate.
   */
  @Override public void setContentView(int layoutResID){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(2280915889587357309L, this, layoutResID);
    this.getDelegate().setContentView(layoutResID);
    }catch (Throwable th){
    // The primitive layout id is boxed because the hook takes object arguments; other primitive
    // arguments below are handled the same way.
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 2280915889587357309L, this,new java.lang.Integer(layoutResID));
    throw th;}
  }

  @Override public void setContentView(android.view.View view){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(2756252419886386267L, this, view);
    this.getDelegate().setContentView(view);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 2756252419886386267L, this, view);
    throw th;}
  }

  @Override public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-425313609757165965L, this, view, params);
    this.getDelegate().setContentView(view, params);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -425313609757165965L, this, view, params);
    throw th;}
  }

  @Override public void addContentView(android.view.View view, android.view.ViewGroup.LayoutParams params){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(4351770117583448648L, this, view, params);
    this.getDelegate().addContentView(view, params);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 4351770117583448648L, this, view, params);
    throw th;}
  }

  /**
   * The superclass runs first, then the delegate, matching the other lifecycle forwards.
   */
  @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = 4091825610358301212L) protected void onPostResume(){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(3463041257263503200L, this);
    super.onPostResume();
    this.getDelegate().onPostResume();
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 3463041257263503200L, this);
    throw th;}
  }

  /**
   * The new title goes to the delegate so the support action bar shows it; the color argument
   * reaches only the superclass.
   */
  @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = 5917758171898323777L) protected void onTitleChanged(java.lang.CharSequence title, int color){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-1103950659878001277L, this, title,new java.lang.Integer(color));
    super.onTitleChanged(title, color);
    this.getDelegate().setTitle(title);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -1103950659878001277L, this, title,new java.lang.Integer(color));
    throw th;}
  }

  /**
   * The new configuration reaches the superclass first and then the delegate.
   */
  @Override public void onConfigurationChanged(android.content.res.Configuration newConfig){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(989681645900708371L, this, newConfig);
    super.onConfigurationChanged(newConfig);
    this.getDelegate().onConfigurationChanged(newConfig);
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 989681645900708371L, this, newConfig);
    throw th;}
  }

  /**
   * The activity stops first, then the delegate.
   */
  @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = -2314131662961124391L) protected void onStop(){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-2169051946179826693L, this);
    super.onStop();
    this.getDelegate().onStop();
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -2169051946179826693L, this);
    throw th;}
  }

  /**
   * The delegate is destroyed after the superclass, and mDelegate keeps its reference afterwards.
   */
  @Override @com.jalnetra.backbone.runtime.MethodMetadata(method = -1733426829031967975L) protected void onDestroy(){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(3644103467660927107L, this);
    super.onDestroy();
    this.getDelegate().onDestroy();
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 3644103467660927107L, this);
    throw th;}
  }

  /**
   * Menu invalidation is handled only by the delegate; the superclass version is not called.
   */
  @Override public void invalidateOptionsMenu(){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(2226425773744606860L, this);
    this.getDelegate().invalidateOptionsMenu();
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, 2226425773744606860L, this);
    throw th;}
  }

  /**
   * Creates the delegate on the first call, passing this activity and a null callback. Every later
   * call returns that same instance.
   */
  @com.jalnetra.backbone.runtime.MethodMetadata(method = -574913181699289299L) private android.support.v7.app.AppCompatDelegate getDelegate(){
    try {if ($ON_ENTER_TOGGLE) com.jalnetra.backbone.runtime.RT.onEnter(-554711111182884425L, this);
    if(mDelegate == null) {
    mDelegate = android.support.v7.app.AppCompatDelegate.create(this, null);
    }
    return mDelegate;
    }catch (Throwable th){
    if ($ON_THROW_TOGGLE) com.jalnetra.backbone.runtime.RT.onThrow(th, -554711111182884425L, this);
    throw th;}
  }

  static {
    // Runs the runtime registration when the class is first loaded.
    $__backbone_init__();
  }
}
