/*
 * Builds the shared screen for a phone companion app. Subclasses call setContent once the activity
 * exists, which sets up a toolbar, an optional side drawer, a scrolling column of cards and a
 * hidden floating button inside the activity's layout. Scrolling and drawer sliding each store a 0
 * to 1 offset in fields, and the larger of the two decides how opaque the toolbar and status bar
 * are. A header image cycles through watch pictures on a two-second timer until the activity is
 * destroyed. License changes refresh the subtitle and cards, while shop, Google API and permission
 * results are passed on to their handlers. A nested FloatingActionButton view draws a shadowed
 * circle with a centred icon and is built through its own Builder.
 */
package com.jalnetra.wearlibrary.phone.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnetra.backbone.runtime.FieldMetadata;
import com.jalnetra.backbone.runtime.MethodMetadata;
import com.jalnetra.backbone.runtime.OnEnterToggle;
import com.jalnetra.backbone.runtime.OnThrowToggle;
import com.jalnetra.backbone.runtime.RT;
import com.jalnetra.backbone.runtime.UserClass;
import com.jalnetra.googleapis.GoogleApiProviderBase;
import com.jalnetra.marketing.JalnetraWearApps;
import com.jalnetra.marketing.InAppShop;
import com.jalnetra.util.BitmapHelper;
import com.jalnetra.wearlibrary.R;
import com.jalnetra.wearlibrary.phone.features.Analytics;
import com.jalnetra.wearlibrary.phone.features.CompanionApp;
import com.jalnetra.wearlibrary.phone.features.LicenseState;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityAppsCard;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityAppsPromoCard;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityStatusCard;
import com.jalnetra.wearlibrary.phone.marketing.CompanionAppActivityVersionCard;
import com.jalnetra.wearlibrary.phone.util.ListenerScrollView;
import com.jalnetra.wearlibrary.phone.util.ModalDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Base class for companion app activities, showing a drawer, top bar and
 * floating button.
 */
@UserClass
public class CompanionAppActivityBase extends AppCompatActivity {
    /**
     * Request code given to ActivityCompat.requestPermissions by checkPermissions.
     * onRequestPermissionsResult does not compare against it, so any permission answer that
     * reaches this activity runs the pending runnable.
     */
    protected static final int REQUEST_PERMISSIONS = 3243;

    /**
     * Static switches read before each RT.onEnter and RT.onThrow call in this class. When
     * $ON_ENTER_TOGGLE is false the enter call is skipped. When $ON_THROW_TOGGLE is false a caught
     * Throwable is rethrown without the throw call. In both cases the exception itself propagates
     * unchanged.
     */
    @OnEnterToggle
    private static boolean $ON_ENTER_TOGGLE;
    @OnThrowToggle
    private static boolean $ON_THROW_TOGGLE;

    /**
     * Only assigned and updated in setContent; onUpdateLicensed does not refresh it later.
     */
    @FieldMetadata(field = 2952756593381227788L)
    private CompanionAppActivityStatusCard statusCard;
    /**
     * Refreshed again by onUpdateLicensed, so a license update before setContent has run would
     * find this field null.
     */
    @FieldMetadata(field = 2732307588555570540L)
    private CompanionAppActivityAppsCard appsCard;
    @FieldMetadata(field = 2685382059125439640L)
    private CompanionAppActivityVersionCard versionCard;
    /**
     * Main toolbar, set as the support action bar. setBarAlpha recolours it, so it must be
     * assigned before any scroll or drawer callback fires.
     */
    @FieldMetadata(field = -715333774804385463L)
    private Toolbar toolbar;
    /**
     * Only assigned when setContent receives a non-zero drawer layout; addDrawerAction adds its
     * menu items to this toolbar.
     */
    @FieldMetadata(field = 662280023311655904L)
    private Toolbar drawerToolbar;
    /**
     * Null unless a drawer layout was given to setContent; openDrawer and the slide listener
     * depend on it.
     */
    @FieldMetadata(field = 788407939528166191L)
    private DrawerLayout drawer;
    /**
     * Created hidden by setContent and made visible only through addFloatingButton. The scroll
     * listener shifts it together with the content.
     */
    @FieldMetadata(field = 154387482759407816L)
    private FloatingActionButton primaryButton;
    /**
     * Scroll-based opacity from 0 to 1, written by the scroll listener in setContent.
     */
    @FieldMetadata(field = 4652995206213147521L)
    private float mainScrollOffset;
    /**
     * Drawer slide fraction, 0 when closed and 1 when fully open. updateBarAlpha uses whichever is
     * larger, this or mainScrollOffset.
     */
    @FieldMetadata(field = -418011013628749593L)
    private float mainDrawerOffset;
    /**
     * Pending action stored by checkPermissions and run once on the next permission answer, then
     * cleared. Only one can be pending, so a second request made before the answer replaces the
     * first.
     */
    @FieldMetadata(field = 2025142310943730928L)
    private Runnable permissionsGrantedRunnable;

    static {
        RT.onClassInit(CompanionAppActivityBase.class, 237062468402266936L, 237062468402266936L);
    }

    @Override
    @MethodMetadata(method = 328813693276346392L)
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Called before the enter-toggle check and before super.onCreate, so it runs on every
            // creation whatever either toggle says.
            RT.onContext(this, 1588659510816L, "weatherMobileRelease", "7f16e7a2", true,
                    "https://probes-direct.vendor.example/project/PROJECT_ID/variant/weatherMobileRelease/audience/dev/probes.zip",
                    "https://probes-cdn.vendor.example/project/PROJECT_ID/variant/weatherMobileRelease/audience/public/probes.zip",
                    "https://probes-ingest.vendor.example/api/report/v1alpha1/data/project/PROJECT_ID");
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-413920502784062343L, this, savedInstanceState);
            }
            super.onCreate(savedInstanceState);

            // The listener's callback checks isDestroyed first because a license update can arrive
            // after this activity is gone. The toolbar and cards it would touch are not usable at
            // that point.
            LicenseState.setOnUpdateLicensedListenerListener(this, new LicenseState.OnUpdateLicensedListener() {

                @Override
                @MethodMetadata(method = -1637962691853606545L)
                public void onUpdateLicensed() {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(998733688877718036L, this);
                        }
                        if (!isDestroyed()) {
                            // Calls the overridable instance method, so subclasses that override
                            // onUpdateLicensed get license updates through this path.
                            CompanionAppActivityBase.this.onUpdateLicensed();
                        }
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 998733688877718036L, this);
                        }
                        throw e;
                    }
                }
            });
            CompanionApp.queryStandaloneWatchApp(this);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -413920502784062343L, this, savedInstanceState);
            }
            throw e;
        }
    }

    @Override
    @MethodMetadata(method = -182547309310865667L)
    protected void onResume() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(1088482289105383744L, this);
            }
            super.onResume();

            // Runs on every resume rather than once in onCreate, so the purchase check repeats
            // each time the activity comes back to the foreground.
            InAppShop.getInstance().checkAlreadyPurchasedAsync(true, true);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 1088482289105383744L, this);
            }
            throw e;
        }
    }

    /**
     * Setup a new activity with the company app style. If <tt>drawerContent</tt>
     * is given, also setup the app to show a drawer.
     */
    @MethodMetadata(method = 229309844120977508L)
    protected void setContent(
            int drawerContent, int drawerTitle, int watchName, int watchImage, 
            int watchStatus, int[] otherWatchImages) {
        if ($ON_ENTER_TOGGLE) {
            RT.onEnter(446213717422468655L, this, new Object[] {Integer.valueOf(drawerContent), Integer.valueOf(drawerTitle), Integer.valueOf(watchName), Integer.valueOf(watchImage), Integer.valueOf(watchStatus), otherWatchImages});
        }

        // A zero drawerContent selects the layout without a drawer. In that case drawer and
        // drawerToolbar stay null, so openDrawer and addDrawerAction must not be used.
        if (drawerContent != 0) {
            // Setup main layout with content.
            super.setContentView(R.layout.activity_app_drawer);

            // Setup top bar.
            toolbar = (Toolbar) findViewById(R.id.appToolbar);
            // Making the toolbar the support action bar lets it take the activity title and lets
            // setVersionSubtitle find its title TextView later.
            setSupportActionBar(toolbar);

            // Setup drawer layout.
            drawer = (DrawerLayout) findViewById(R.id.appDrawerLayout);
            // Records the slide fraction so the bar darkens as the drawer opens. The opened,
            // closed and state-change callbacks below only run the hooks.
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {

                @Override
                @MethodMetadata(method = 3344054793216793200L)
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(5490579691506555912L, this, drawerView, Float.valueOf(slideOffset));
                        }
                        mainDrawerOffset = slideOffset;
                        updateBarAlpha();
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 5490579691506555912L, this, drawerView, Float.valueOf(slideOffset));
                        }
                        throw e;
                    }
                }

                @Override
                @MethodMetadata(method = -4804359624899239033L)
                public void onDrawerOpened(View drawerView) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(-2614402480602939303L, this, drawerView);
                        }
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, -2614402480602939303L, this, drawerView);
                        }
                        throw e;
                    }
                }

                @Override
                @MethodMetadata(method = -933753922894375968L)
                public void onDrawerClosed(View drawerView) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(-1748723562630995252L, this, drawerView);
                        }
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, -1748723562630995252L, this, drawerView);
                        }
                        throw e;
                    }
                }

                @Override
                @MethodMetadata(method = -279992313677562981L)
                public void onDrawerStateChanged(int newState) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(3029778592696439001L, this, newState);
                        }
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 3029778592696439001L, this, Integer.valueOf(newState));
                        }
                        throw e;
                    }
                }
            });
            // The toggle puts the navigation icon in the toolbar and opens or closes the drawer
            // when it is tapped. It is registered as a drawer listener so the icon follows the
            // slide.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar,
                    R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close);
            drawer.setDrawerListener(drawerToggle);
            // Aligns the navigation icon with whether the drawer is currently open or closed; it
            // must follow registration.
            drawerToggle.syncState();

            // Fill drawer with content.
            LinearLayout drawerContainer = (LinearLayout) findViewById(R.id.appDrawerContent);
            // Removes whatever the layout already placed in the container, so only the caller's
            // drawer layout remains.
            drawerContainer.removeAllViews();
            // Inflating with the container as root attaches the caller's views directly to it.
            LayoutInflater.from(this).inflate(drawerContent, drawerContainer);

            // Update drawer title.
            drawerToolbar = (Toolbar) findViewById(R.id.appDrawerToolbar);
            // drawerTitle is a string resource id, shown as the drawer's own toolbar title.
            drawerToolbar.setTitle(drawerTitle);
        } else {
            // Setup main layout without content view.
            super.setContentView(R.layout.activity_app);

            // Setup top bar.
            toolbar = (Toolbar) findViewById(R.id.appToolbar);
            setSupportActionBar(toolbar);
        }
        
        // Add subtitle and click listener to title.
        setVersionSubtitle();

        // Setup floating button.
        primaryButton = FloatingActionButton.create(this);

        // Animate watch display.
        final View watchImageBackground = findViewById(R.id.appWatchImageBackground);
        // The button was created just before this, after the content view, because
        // FloatingActionButton.create adds it to R.id.appMain, which must already exist. The
        // scroll view reports its vertical offset in pixels to the listener below.
        ListenerScrollView scrollView = (ListenerScrollView) findViewById(R.id.appScrollView);
        scrollView.setOnScrollListener(new ListenerScrollView.OnScrollListener() {

            @Override
            @MethodMetadata(method = 4397323155058832229L)
            public void onScrollChanged(int scrollAmount) {
                try {
                    if ($ON_ENTER_TOGGLE) {
                        RT.onEnter(-4212869097826530048L, this, scrollAmount);
                    }
                    // Parallax: the background moves up at half the scroll speed and the button at
                    // full speed. A 300 px scroll shifts them by -150 and -300 px. The halving is
                    // integer division, so an odd amount such as 5 gives -2.
                    watchImageBackground.setTranslationY(-scrollAmount/2);
                    primaryButton.setTranslationY(-scrollAmount);

                    // Update opacity when user swipes up.
                    mainScrollOffset = Math.min(
                            ((scrollAmount / getResources().getDisplayMetrics().density) * 2) / 255,
                            1f);
                    // mainScrollOffset, set just above, converts pixels to dp, doubles the result,
                    // divides by 255 and caps it at 1. On a density-2 screen a 100 px scroll is 50
                    // dp, giving 100/255 ≈ 0.39. Full opacity is reached at 255 px, which is 127.5
                    // dp.
                    updateBarAlpha();
                } catch (Throwable e) {
                    if ($ON_THROW_TOGGLE) {
                        RT.onThrow(e, -4212869097826530048L, this, Integer.valueOf(scrollAmount));
                    }
                    throw e;
                }
            }
        });
        // Applies the starting offsets, both 0 on a new activity, so the bar begins fully
        // transparent before any scroll or slide.
        updateBarAlpha();

        Analytics.logPhoneProperties(this);
        // Must follow the content view so the watch image views exist. otherWatchImages must be
        // non-null but may be empty.
        startWatchImageAnimation(otherWatchImages, watchImage, watchName);

        // Setup status card.
        statusCard = new CompanionAppActivityStatusCard(this);
        // Cards appear in the order they are added: status, apps, version, then one promo card per
        // released app.
        addCard(statusCard);
        // Unlike the other cards, the status card receives the watch status and name resources, so
        // it is the only card that depends on setContent's watch arguments.
        statusCard.update(this, watchStatus, watchName);

        // Setup apps card.
        appsCard = new CompanionAppActivityAppsCard(this);
        addCard(appsCard);
        appsCard.update(this);

        // Setup version card.
        versionCard = new CompanionAppActivityVersionCard(this);
        addCard(versionCard);
        versionCard.update(this);

        // Add promo cards for other released apps.
        for (String releasedApp : JalnetraWearApps.getOtherAppsCollections(this)) {
            // Apps listed by getOtherAppsCollections that are not reported as released get no
            // card.
            if (JalnetraWearApps.isReleased(this, releasedApp)) {
                CompanionAppActivityAppsPromoCard appPromoCard = new CompanionAppActivityAppsPromoCard(this);
                addCard(appPromoCard);
                appPromoCard.update(this, releasedApp);
            }
        }
    }
    
    @MethodMetadata(method = 9085890480093349L)
    private void addCard(View card) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-856012626914843216L, this, card);
            }
            // Inflating with a null root returns the card frame unattached. Explicit full-width,
            // wrap-height layout params are therefore supplied twice: when the card goes into its
            // content slot, and when the frame joins R.id.appCardContainer.
            ViewGroup cardWrapper = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_app_card, null);
            ViewGroup cardContainer = (ViewGroup) cardWrapper.findViewById(R.id.appCardContent);
            cardContainer.addView(card, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ((ViewGroup) findViewById(R.id.appCardContainer)).addView(cardWrapper, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -856012626914843216L, this, card);
            }
            throw e;
        }
    }

    public void showCard(View card, boolean show) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(2581928319031508007L, this, card, Boolean.valueOf(show));
            }
            // Goes two parents up from the card: past the appCardContent container that addCard
            // placed it in, to that container's parent. This hides the card frame, not just its
            // content, and GONE also removes its space from the column. It only works for views
            // added through addCard.
            View container = (View) card.getParent().getParent();
            container.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 2581928319031508007L, this, card, Boolean.valueOf(show));
            }
            throw e;
        }
    }

    @MethodMetadata(method = -5602949671847199131L)
    private void updateBarAlpha() {
        try {
            // Using the maximum lets either source make the bar opaque on its own. A fully open
            // drawer gives alpha 1 even with the list at the top, and closing the drawer falls
            // back to the scroll value.
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-401674530881897472L, this);
            }
            // Update the alpha of the bar based on how much the drawer is shown or
            // the user scrolls.
            setBarAlpha(Math.max(mainScrollOffset, mainDrawerOffset));
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -401674530881897472L, this);
            }
            throw e;
        }
    }

    @MethodMetadata(method = 527120031737759115L)
    private void setBarAlpha(float alpha) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-297720801509193752L, this, Float.valueOf(alpha));
            }
            // Change the alpha of the toolbar and status bar.
            int color = getResources().getColor(R.color.colorPrimary);
            // Keeps the RGB of the primary colour and replaces only its alpha byte. For example,
            // alpha 0.5 gives 127 because the cast truncates 127.5, and alpha 0 gives a fully
            // transparent toolbar.
            color = Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
            toolbar.setBackgroundColor(color);
            // Status bar colouring is only available from Lollipop on, so older versions get just
            // the toolbar change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int color1 = getResources().getColor(R.color.appBackground1);
                int color2 = getResources().getColor(R.color.colorPrimaryDark);
                // Blends each channel linearly from appBackground1 at alpha 0 to colorPrimaryDark
                // at alpha 1. At 0.25 a channel is 0.25 × dark + 0.75 × background. The status bar
                // stays opaque and only its colour shifts.
                color1 = Color.rgb(
                        (int) (alpha * Color.red(color2) + (1-alpha) * Color.red(color1)),
                        (int) (alpha * Color.green(color2) + (1-alpha) * Color.green(color1)),
                        (int) (alpha * Color.blue(color2) + (1-alpha) * Color.blue(color1)));
                getWindow().setStatusBarColor(color1);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -297720801509193752L, this, Float.valueOf(alpha));
            }
            throw e;
        }
    }

    public void setVersionSubtitle() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(3482657311953529488L, this);
            }
            // Looks the toolbar up by id instead of using the field. This works after either
            // layout branch of setContent and when called again from onUpdateLicensed.
            Toolbar mToolbar = (Toolbar) findViewById(R.id.appToolbar);
            mToolbar.setSubtitle(getVersionString());
            TextView versionTextView = null, titleTextView = null;
            // The toolbar holds its title and subtitle as TextView children. The child whose text
            // equals the version string is taken as the subtitle, and any other TextView as the
            // title; if several exist, the last one wins.
            for(int i = 0; i < mToolbar.getChildCount(); ++i) {
                View child = mToolbar.getChildAt(i);
                if (child instanceof TextView) {
                    if (((TextView)child).getText().equals(getVersionString())) {
                        versionTextView = (TextView)child;
                    } else {
                        titleTextView = (TextView)child;
                    }
                }
            }
            // Both title and subtitle open the shop when clicked. A null value means the toolbar
            // had no such view, and that view is then skipped.
            if (versionTextView != null) { setTitleOnClickListener(versionTextView); }
            if (titleTextView != null) { setTitleOnClickListener(titleTextView); }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 3482657311953529488L, this);
            }
            throw e;
        }
    }

    /**
     * Show the shop when the title is clicked and the full version is not unlocked.
     */
    @MethodMetadata(method = 241670809226318400L)
    private void setTitleOnClickListener(TextView titleTextView){
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(328610287893422125L, this, titleTextView);
            }
            titleTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                @MethodMetadata(method = -37135191017368215L)
                public void onClick(View v) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(1644392100646908603L, this, v);
                        }
                        // Checked at click time, not when the listener is attached. After a
                        // purchase, clicks stop opening the shop without the listener being
                        // removed.
                        if (!LicenseState.isFullVersion(CompanionAppActivityBase.this)) {
                            showShop("titlebar");
                        }
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 1644392100646908603L, this, v);
                        }
                        throw e;
                    }
                }
            });
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 328610287893422125L, this, titleTextView);
            }
            throw e;
        }
    }

    public String getVersionString(){
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(473525007582361975L, this);
            }
            // Precedence is flat bundle, then full version, then free, so a flat bundle user sees
            // version_flat even when isFullVersion also holds. The returned text must match the
            // toolbar subtitle for setVersionSubtitle's comparison to find it.
            if (LicenseState.isFlatBundle(this)) { return getApplicationContext().getString(R.string.version_flat); }
            if (isFullVersion()) { return getApplicationContext().getString(R.string.version_full); }
            return getApplicationContext().getString(R.string.version_free);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 473525007582361975L, this);
            }
            throw e;
        }
    }

    @MethodMetadata(method = -5065316054978384187L)
    protected void showAboutDialog(final String htmlPath) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-4511812587197920784L, this, htmlPath);
            }
            // The anonymous ModalDialog builds its content in onCreateDialog; htmlPath is captured
            // and the asset is read there, not when this method is called.
            new ModalDialog() {

                @Override
                @MethodMetadata(method = 907592364631524355L)
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(-4048535766305035117L, this, savedInstanceState);
                        }
                        WebView webView = new WebView(getActivity());
                        webView.getSettings().setJavaScriptEnabled(true);

                        // try-with-resources closes the asset stream. An IOException, for example
                        // from a missing asset, is only printed, and the dialog still appears with
                        // an empty web view.
                        try (InputStream inputStream = CompanionAppActivityBase.this.getAssets().open(htmlPath)) {
                            if (inputStream != null) {
                                String content = IOUtils.toString(inputStream);
                                String appName = getApplicationName();
                                // String.replace substitutes every occurrence: each $appname
                                // becomes the label from getApplicationName and each $currentyear
                                // the current calendar year.
                                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                                webView.loadData(
                                        content
                                                .replace("$appname", appName)
                                                .replace("$currentyear", "" + currentYear),
                                        "text/html", "UTF8");
                                // Padding of 5 dp, which is 10 px on a density-2 screen. The
                                // truncating cast turns 7.5 on a 1.5 screen into 7.
                                int paddingPx = (int) (getActivity().getResources().getDisplayMetrics().density * 5);
                                webView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder
                                .setView(webView)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    @MethodMetadata(method = 407019465162614772L)
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            if ($ON_ENTER_TOGGLE) {
                                                RT.onEnter(-5544632599461640620L, this, dialog, Integer.valueOf(which));
                                            }
                                            dialog.dismiss();
                                        } catch (Throwable e) {
                                            if ($ON_THROW_TOGGLE) {
                                                RT.onThrow(e, -5544632599461640620L, this, dialog, Integer.valueOf(which));
                                            }
                                            throw e;
                                        }
                                    }
                                });
                        // Returned whether or not the HTML loaded, so the dialog always has the
                        // web view and an OK button that dismisses it.
                        return builder.create();
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, -4048535766305035117L, this, savedInstanceState);
                        }
                        throw e;
                    }
                }
            }.show(this);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -4511812587197920784L, this, htmlPath);
            }
            throw e;
        }
    }

    @MethodMetadata(method = -3628190944739838624L)
    private String getApplicationName() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(2492160507020460897L, this);
            }
            ApplicationInfo applicationInfo = getApplicationInfo();
            // Resolves the label through its string resource id, so the name follows the current
            // locale's resources.
            return getString(applicationInfo.labelRes);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 2492160507020460897L, this);
            }
            throw e;
        }
    }

    @MethodMetadata(method = 4349628682088476080L)
    private void startWatchImageAnimation(int[] otherWatchImages, int watchImage, int watchName) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1417914241679621565L, this, otherWatchImages, Integer.valueOf(watchImage), Integer.valueOf(watchName));
            }
            // Load all images.
            final List<Bitmap> images = new ArrayList<Bitmap>();
            // Index 0 is the drawn start card with icon and name. The other entries are circular
            // versions of the extra image resources, in array order.
            images.add(createStartWatchImage(watchImage, watchName));
            for (int i = 0; i < otherWatchImages.length; i++) {
                images.add(BitmapHelper.createRoundBitmap(this, otherWatchImages[i]));
            }
            ((ImageView) findViewById(R.id.appWatchImage2)).setImageBitmap(images.get(0));

            // Animate them.
            if (images.size() > 1) {
                // Only reached with at least one extra image. With none, the start card set on
                // appWatchImage2 just above stays as a still picture and the timer never starts.
                continueWatchImageAnimation(images, 0);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1417914241679621565L, this, otherWatchImages, Integer.valueOf(watchImage), Integer.valueOf(watchName));
            }
            throw e;
        }
    }

    @MethodMetadata(method = -2613081455521305065L)
    private Bitmap createStartWatchImage(int watchImage, int watchName) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(2529586821373482400L, this, Integer.valueOf(watchImage), Integer.valueOf(watchName));
            }
            // All sizes are dp values scaled by density. On a density-2 screen the canvas is 460
            // px square, the icon is 110 px wide starting at x 80, and the text is 36 px high
            // starting at x 200, both centred on the 230 px midline.
            float scale = getResources().getDisplayMetrics().density;
            int watchBackgroundSize = (int) (230 * scale);
            int watchIconSize = (int) (55 * scale);
            int watchIconPosition = (int) (40 * scale);
            int watchTextPosition = (int) (100 * scale);
            int watchTextSize = (int) (18 * scale);

            // Create new bitmap.
            Bitmap image = Bitmap.createBitmap(watchBackgroundSize, watchBackgroundSize, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(image);

            // Create circle clipping.
            Path circle = new Path();
            // A rounded rectangle whose corner radii are half its side is a full circle. Clipping
            // to it keeps everything drawn afterwards inside a disc, leaving the corners
            // transparent from eraseColor.
            circle.addRoundRect(
                    new RectF(0, 0, watchBackgroundSize, watchBackgroundSize),
                    watchBackgroundSize / 2, watchBackgroundSize / 2,
                    Path.Direction.CW);
            canvas.clipPath(circle);

            Paint paintbackgroundImage = new Paint();
            paintbackgroundImage.setAntiAlias(true);
            paintbackgroundImage.setStyle(Paint.Style.FILL);
            paintbackgroundImage.setColor(getResources().getColor(R.color.watchBackground));
            canvas.drawRect(0, 0, watchBackgroundSize, watchBackgroundSize, paintbackgroundImage);

            // Create watch image.
            Paint iconPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), watchImage);
            // Scales the whole decoded icon into a watchIconSize square that is centred
            // vertically; the filter flag smooths the scaling.
            canvas.drawBitmap(icon,
                    new Rect(0, 0, icon.getWidth(), icon.getHeight()),
                    new RectF(
                            watchIconPosition,
                            watchBackgroundSize/2 - watchIconSize/2,
                            watchIconPosition + watchIconSize,
                            watchBackgroundSize/2 + watchIconSize/2), iconPaint);

            // Create text.
            Paint paintText = new Paint();
            paintText.setAntiAlias(true);
            paintText.setColor(getResources().getColor(R.color.watchText));
            paintText.setTextSize(watchTextSize);
            paintText.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));
            // The baseline sits half a text size below the midline, for example 230 + 18 = 248 px
            // at density 2, so the name sits beside the icon near its vertical centre.
            canvas.drawText(
                    getString(watchName),
                    watchTextPosition, watchBackgroundSize/2 + watchTextSize/2,
                    paintText);

            return image;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 2529586821373482400L, this, Integer.valueOf(watchImage), Integer.valueOf(watchName));
            }
            throw e;
        }
    }

    @MethodMetadata(method = -1043041584577944939L)
    private void continueWatchImageAnimation(final List<Bitmap> images, final int position) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(52909793466793520L, this, images, Integer.valueOf(position));
            }
            // A new Handler bound to the calling thread's looper posts the next step after 2000
            // ms. Each step schedules the following one by calling this method again, so the chain
            // repeats until the activity is destroyed.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                @MethodMetadata(method = -594719651242912096L)
                public void run() {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(-608748113490631600L, this);
                        }
                        // Once the activity is destroyed, the chain stops because nothing reposts,
                        // and every bitmap in the list, including the start card, is recycled.
                        if (!isDestroyed()) {
                            // Change the position.
                            final int newPosition = (position == images.size()-1) ? 0 : position + 1;

                            // Animate images.
                            ImageView imageView1 = (ImageView) findViewById(R.id.appWatchImage1);
                            ImageView imageView2 = (ImageView) findViewById(R.id.appWatchImage2);
                            // The position wraps after the last image: with 3 images the shown
                            // index goes 0, 1, 2, 0. The old image is placed underneath while the
                            // new one fades from transparent to opaque over 500 ms, giving a
                            // cross-fade.
                            imageView1.setImageBitmap(images.get(position));
                            imageView2.setImageBitmap(images.get(newPosition));
                            imageView2.setAlpha(0f);
                            imageView2.animate().alpha(1f).setDuration(500).start();

                            continueWatchImageAnimation(images, newPosition);
                        } else {
                            // Cleanup images.
                            for (Bitmap image : images) {
                                // The lists are only reached from this chain, so recycling here
                                // happens once, after the last step.
                                image.recycle();
                            }
                        }
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, -608748113490631600L, this);
                        }
                        throw e;
                    }
                }
            }, 2000);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 52909793466793520L, this, images, Integer.valueOf(position));
            }
            throw e;
        }
    }

    @MethodMetadata(method = -198510997410626420L)
    protected void openDrawer() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(3227598598581344425L, this);
            }
            // drawer is only set when setContent was given a drawer layout; otherwise this call
            // has no drawer to open.
            drawer.openDrawer(Gravity.START);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 3227598598581344425L, this);
            }
            throw e;
        }
    }
    
    @Override
    @MethodMetadata(method = -90719886508607388L)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1953122056098737953L, this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data);
            }
            // Results are passed on in this order: RT, the superclass, GoogleApiProviderBase with
            // a null last argument, then the shop singleton when one exists.
            RT.onActivityResult(this, requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);

            //Give google's async APIs a chance to do their thing.
            GoogleApiProviderBase.onActivityResult(this, requestCode, resultCode, data, null);
            
            if(InAppShop.getInstance() != null) {
                InAppShop.getInstance().onShopActivityResult(requestCode, resultCode, data);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1953122056098737953L, this, Integer.valueOf(requestCode), Integer.valueOf(resultCode), data);
            }
            throw e;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(6289247097640343265L, this, Integer.valueOf(requestCode), permissions, grantResults);
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            GoogleApiProviderBase.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

            // The pending runnable runs for any request code and whether or not anything was
            // granted, so it must check the permissions itself. Clearing it afterwards limits it
            // to a single run.
            if (permissionsGrantedRunnable != null) {
                permissionsGrantedRunnable.run();
                permissionsGrantedRunnable = null;
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 6289247097640343265L, this, Integer.valueOf(requestCode), permissions, grantResults);
            }
            throw e;
        }
    }

    @MethodMetadata(method = 1909763935171749708L)
    protected void onUpdateLicensed() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2617281185174488023L, this);
            }
            // Update UI for license changes.
            invalidateOptionsMenu();
            // Reached through the LicenseState listener from onCreate once the menu is
            // invalidated. The subtitle text and its click listeners are reapplied, then the apps
            // and version cards are updated. Both cards must already exist, so setContent has to
            // have run; the status card is left unchanged.
            setVersionSubtitle();
            appsCard.update(this);
            versionCard.update(this);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2617281185174488023L, this);
            }
            throw e;
        }
    }

    public void showShop(String fromSource) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-319299025189533945L, this, fromSource);
            }
            // Does nothing when no shop instance exists. fromSource is a label such as titlebar,
            // fullVersionButton or bundleButton, passed straight to the shop.
            if(InAppShop.getInstance() != null) {
                InAppShop.getInstance().showShop(this, fromSource);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -319299025189533945L, this, fromSource);
            }
            throw e;
        }
    }
    
    @MethodMetadata(method = 2723071512332514573L)
    protected void showShopFromFullVersionButton() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(1963203191632777760L, this);
            }
            showShop("fullVersionButton");
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 1963203191632777760L, this);
            }
            throw e;
        }
    }
    
    @MethodMetadata(method = -697318231263433920L)
    protected void showShopFromBundleButton() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(17539888018119453L, this);
            }
            showShop("bundleButton");
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 17539888018119453L, this);
            }
            throw e;
        }
    }
    
    /**
     * Check whether permissions are available. If they are not, ask the user
     * for them. Execute given runnable if the permissions have already been given,
     * otherwise once the permission request has been answered.
     *
     * @param permissionsGrantedRunnable Runnable or null.
     * @param permissions Permissions to check for.
     */
    @MethodMetadata(method = -7052914289121092520L)
    protected void checkPermissions(Runnable permissionsGrantedRunnable, String... permissions) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1432060397926186265L, this, permissionsGrantedRunnable, permissions);
            }
            // If everything is already granted, the runnable runs synchronously inside this call.
            // Otherwise it is stored and the system request is started, and it runs later from
            // onRequestPermissionsResult. A null runnable just requests the permissions.
            if (hasPermissions(permissions)) {
                if (permissionsGrantedRunnable != null) {
                    permissionsGrantedRunnable.run();
                }
            } else {
                this.permissionsGrantedRunnable = permissionsGrantedRunnable;
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
            }
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1432060397926186265L, this, permissionsGrantedRunnable, permissions);
            }
            throw e;
        }
    }

    @MethodMetadata(method = -50867165045311869L)
    private boolean hasPermissions(String[] permissions) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-2708893267746674120L, (Object) this, (Object) permissions);
            }
            // Stops at the first permission that is not granted. An empty list counts as all
            // granted, so checkPermissions with no names runs the runnable at once.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -2708893267746674120L, this, permissions);
            }
            throw e;
        }
    }
    
    /**
     * Check whether full version is unlocked.
     */
    @MethodMetadata(method = -1651259991653939088L)
    protected boolean isFullVersion() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(3894890061621445825L, this);
            }
            return LicenseState.isFullVersion(this);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 3894890061621445825L, this);
            }
            throw e;
        }
    }
    
    /**
     * Check whether the single app full version is unlocked.
     */
    @MethodMetadata(method = 129208281682746708L)
    protected boolean isSingleFullVersion() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-6128698523198961241L, this);
            }
            return LicenseState.isSingleFullVersion(this);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -6128698523198961241L, this);
            }
            throw e;
        }
    }
    
    /**
     * Add a new action icon to the drawer toolbar.
     */
    @MethodMetadata(method = -112778616747955116L)
    protected void addDrawerAction(int drawableResource, int stringResource, final Runnable runnable) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-1293841759190007225L, this, Integer.valueOf(drawableResource), Integer.valueOf(stringResource), runnable);
            }
            // Needs drawerToolbar, which only exists when setContent got a drawer layout. The item
            // is always shown as an icon in the drawer toolbar.
            drawerToolbar.getMenu()
                    .add(stringResource)
                    .setIcon(drawableResource)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        @MethodMetadata(method = 2438932308657339264L)
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                if ($ON_ENTER_TOGGLE) {
                                    RT.onEnter(-5776876845728579552L, this, item);
                                }
                                runnable.run();
                                // Returning true marks the click as handled, so no other menu
                                // handling runs for it.
                                return true;
                            } catch (Throwable e) {
                                if ($ON_THROW_TOGGLE) {
                                    RT.onThrow(e, -5776876845728579552L, this, item);
                                }
                                throw e;
                            }
                        }
                    })
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -1293841759190007225L, this, Integer.valueOf(drawableResource), Integer.valueOf(stringResource), runnable);
            }
            throw e;
        }
    }

    /**
     * Show the floating button with the given image and click listener.
     */
    @MethodMetadata(method = -212096821122558548L)
    protected void addFloatingButton(int image, View.OnClickListener listener) {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(-7445449099745533575L, this, Integer.valueOf(image), listener);
            }
            // Can be called again to swap the icon and listener; the first call makes the hidden
            // button visible.
            primaryButton.show(image, listener);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, -7445449099745533575L, this, Integer.valueOf(image), listener);
            }
            throw e;
        }
    }

    @MethodMetadata(method = 304954114132979087L)
    protected void showCommunities() {
        try {
            if ($ON_ENTER_TOGGLE) {
                RT.onEnter(2659351266868495008L, this);
            }
            new ModalDialog() {

                @Override
                @MethodMetadata(method = 4622754310358985540L)
                public Dialog onCreateDialog(Bundle savedInstanceState) {
                    try {
                        if ($ON_ENTER_TOGGLE) {
                            RT.onEnter(1803897896670949375L, this, savedInstanceState);
                        }
                        // A fixed two-row list shown in an alert dialog. getCount, getView and the
                        // click handler all assume exactly positions 0 and 1, so adding an entry
                        // means changing all three together.
                        ListView listView = new ListView(CompanionAppActivityBase.this);
                        listView.setAdapter(new BaseAdapter() {

                            @Override
                            @MethodMetadata(method = -545697050846871145L)
                            public int getCount() {
                                try {
                                    if ($ON_ENTER_TOGGLE) {
                                        RT.onEnter(-97802960882718573L, this);
                                    }
                                    return 2;
                                } catch (Throwable e) {
                                    if ($ON_THROW_TOGGLE) {
                                        RT.onThrow(e, -97802960882718573L, this);
                                    }
                                    throw e;
                                }
                            }

                            @Override
                            @MethodMetadata(method = 487432213141626660L)
                            public Object getItem(int position) {
                                try {
                                    if ($ON_ENTER_TOGGLE) {
                                        RT.onEnter(1350421660640114112L, this, position);
                                    }
                                    // The item is just its boxed position, and getItemId returns
                                    // the same number.
                                    return position;
                                } catch (Throwable e) {
                                    if ($ON_THROW_TOGGLE) {
                                        RT.onThrow(e, 1350421660640114112L, this, Integer.valueOf(position));
                                    }
                                    throw e;
                                }
                            }

                            @Override
                            @MethodMetadata(method = -1899110473593110525L)
                            public long getItemId(int position) {
                                try {
                                    if ($ON_ENTER_TOGGLE) {
                                        RT.onEnter(329922460396674775L, this, position);
                                    }
                                } catch (Throwable e) {
                                    if ($ON_THROW_TOGGLE) {
                                        RT.onThrow(e, 329922460396674775L, this, Integer.valueOf(position));
                                    }
                                    throw e;
                                }
                                return position;
                            }

                            @Override
                            @MethodMetadata(method = 998453973547495360L)
                            public View getView(int position, View convertView, ViewGroup parent) {
                                try {
                                    if ($ON_ENTER_TOGGLE) {
                                        RT.onEnter(-3347989981986639068L, this, Integer.valueOf(position), convertView, parent);
                                    }
                                    // Setup layout.
                                    View view;
                                    // Reuses a recycled row when the list supplies one. Inflating
                                    // with a null root gives an unattached row that the list then
                                    // attaches.
                                    if (convertView == null) {
                                        view = LayoutInflater.from(CompanionAppActivityBase.this).inflate(R.layout.dialog_community_entry, null);
                                    } else {
                                        view = convertView;
                                    }

                                    TextView name = (TextView) view.findViewById(R.id.communityName);
                                    ImageView icon = (ImageView) view.findViewById(R.id.communityIcon);

                                    // Sets both the text and the icon on every call, so a reused
                                    // row never keeps the other entry's content.
                                    switch (position) {
                                        case 0:
                                            // Community forum
                                            name.setText(R.string.community_discourse);
                                            icon.setImageResource(R.drawable.community_discourse);
                                            break;
                                        case 1:
                                            // Facebook page
                                            name.setText(R.string.community_facebook);
                                            icon.setImageResource(R.drawable.community_facebook);
                                            break;
                                    }

                                    return view;
                                } catch (Throwable e) {
                                    if ($ON_THROW_TOGGLE) {
                                        RT.onThrow(e, -3347989981986639068L, this, Integer.valueOf(position), convertView, parent);
                                    }
                                    throw e;
                                }
                            }
                        });
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            @MethodMetadata(method = 4212024210848388440L)
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    if ($ON_ENTER_TOGGLE) {
                                        RT.onEnter(2488160721573095625L, this, parent, view, Integer.valueOf(position), Long.valueOf(id));
                                    }
                                    // Each entry opens its web page with ACTION_VIEW. NO_HISTORY
                                    // keeps the opened activity out of the history stack once the
                                    // user leaves it, and CLEAR_WHEN_TASK_RESET clears it from
                                    // this task when the task is reset.
                                    switch (position) {
                                        case 0: {
                                            // Community forum
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://community.vendor.example"));
                                            intent.setFlags(
                                                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                            startActivity(intent);
                                            RT.on_startActivity(CompanionAppActivityBase.this, intent);
                                            break;
                                        }
                                        case 1: {
                                            // Facebook page
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setData(Uri.parse("https://www.facebook.com/examplevendor/"));
                                            intent.setFlags(
                                                    Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                            startActivity(intent);
                                            RT.on_startActivity(CompanionAppActivityBase.this, intent);
                                            break;
                                        }
                                    }
                                } catch (Throwable e) {
                                    if ($ON_THROW_TOGGLE) {
                                        RT.onThrow(e, 2488160721573095625L, this, parent, view, Integer.valueOf(position), Long.valueOf(id));
                                    }
                                    throw e;
                                }
                            }
                        });
                        // The list was created with this activity as context, while the builder
                        // uses the dialog's getActivity.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setView(listView);
                        return builder.create();
                    } catch (Throwable e) {
                        if ($ON_THROW_TOGGLE) {
                            RT.onThrow(e, 1803897896670949375L, this, savedInstanceState);
                        }
                        throw e;
                    }
                }
            }.show(this);
        } catch (Throwable e) {
            if ($ON_THROW_TOGGLE) {
                RT.onThrow(e, 2659351266868495008L, this);
            }
            throw e;
        }
    }
    
    /**
     * A plain View that paints a filled circle with a drop shadow and scales a bitmap into its
     * centre. Its size and position come from the Builder's layout params inside R.id.appMain.
     */
    @UserClass
    private static class FloatingActionButton extends View {
        @OnEnterToggle
        private static boolean $ON_ENTER_TOGGLE;
        @OnThrowToggle
        private static boolean $ON_THROW_TOGGLE;

        @FieldMetadata(field = 3734221150333980475L)
        Paint mButtonPaint;
        @FieldMetadata(field = -893030855342947807L)
        Paint mDrawablePaint;
        @FieldMetadata(field = -2397477119535225000L)
        Bitmap mBitmap;
        @FieldMetadata(field = -347924946077356263L)
        Context context;
        @FieldMetadata(field = -627019846422767451L)
        boolean mHidden = false;

        @FieldMetadata(field = -73608901932618624L)
        static final OvershootInterpolator overshootInterpolator;
        @FieldMetadata(field = 336250403936983616L)
        static final AccelerateInterpolator accelerateInterpolator;

        static {
            try {
                RT.onClassInit(FloatingActionButton.class, -1461015212023241952L, -1461015212023241952L);
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(-2587626649444983340L, null);
                }
                overshootInterpolator = new OvershootInterpolator();
                accelerateInterpolator = new AccelerateInterpolator();
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, -2587626649444983340L, null);
                }
                throw e;
            }
        }
        
        /**
         * Starts white. Builder.create recolours it right after construction through
         * setFloatingActionButtonColor, which runs init again.
         */
        public FloatingActionButton(Context context) {
            super(context);
            try {
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(-4155847687572894075L, null, context);
                }
                this.context = context;

                init(Color.WHITE);
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, -4155847687572894075L, null, context);
                }
                throw e;
            }
        }

        @MethodMetadata(method = 241101222632326905L)
        public void setFloatingActionButtonColor(int color) {
            try {
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(3534447188152741008L, this, color);
                }
                // Recreates both paints through init rather than just changing the colour, then
                // requests a redraw.
                init(color);
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, 3534447188152741008L, this, Integer.valueOf(color));
                }
                throw e;
            }
        }

        @MethodMetadata(method = -273141773230131723L)
        public void setFloatingActionButtonDrawable(Drawable drawable) {
            try {
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(905880065064603148L, this, drawable);
                }
                // Only BitmapDrawable instances are accepted; any other Drawable fails the cast.
                mBitmap = ((BitmapDrawable) drawable).getBitmap();
                invalidate();
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, 905880065064603148L, this, drawable);
                }
                throw e;
            }
        }

        @MethodMetadata(method = 8703830594447848704L)
        public void init(int color) {
            try {
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(-3292372839891926763L, this, color);
                }

                // setWillNotDraw(false) makes sure onDraw is called. The software layer is needed
                // because setShadowLayer on a shape is not drawn by hardware-accelerated canvases
                // on older platform versions.
                setWillNotDraw(false);
                setLayerType(LAYER_TYPE_SOFTWARE, null);

                mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mButtonPaint.setColor(color);
                mButtonPaint.setStyle(Paint.Style.FILL);
                //radius, x-offset, y-offset, color of the shadow
                mButtonPaint.setShadowLayer(10.0f, 0.0f, 3.5f, Color.argb(100, 0, 0, 0));

                // Plain anti-aliased paint for the icon bitmap; the shadow only applies to the
                // circle paint.
                mDrawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                invalidate();
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, -3292372839891926763L, this, Integer.valueOf(color));
                }
                throw e;
            }
        }

        @Override
        @MethodMetadata(method = 359562419192091419L)
        protected void onDraw(Canvas canvas) {
            try {
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(905348247083176L, this, canvas);
                }

                // Marks the view clickable on every draw, so touches reach onTouchEvent's press
                // feedback and the click listener.
                setClickable(true);

                // draw the circle use the color set before
                // cx and cy - coordinates of the center of the circle
                float cx = getWidth() / 2;
                // Centre and radius are in px, and cx and cy use integer division before
                // conversion. The radius of width / 2.6 leaves room for the shadow: a 128 px
                // button gets a radius of about 49.2 px, a circle about 98 px across.
                float cy = getHeight() / 2;

                // Circle's radius
                float radius = (float) (getWidth() / 2.6);
                // mBitmap must be set before the first draw. create leaves the button GONE, and
                // show sets the bitmap before making it visible. The icon fills the middle 40 % of
                // each side, from 0.3 to 0.7.
                canvas.drawCircle(cx, cy, radius, mButtonPaint);

                // Draw the drawable
                canvas.drawBitmap(mBitmap,
                        new Rect(0,0,mBitmap.getWidth(),mBitmap.getHeight()),
                        new RectF(getWidth()*0.3f,getHeight()*0.3f,getWidth()*0.7f,getHeight()*0.7f),mDrawablePaint);
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, 905348247083176L, this, canvas);
                }
                throw e;
            }
        }

        @Override
        @MethodMetadata(method = -2816216190934830201L)
        public boolean onTouchEvent(MotionEvent event)
        {
            try {
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(-59825168696882400L, this, event);
                }
                // Dims to 60 % opacity on press and restores full opacity on release, then lets
                // View handle the click. Other actions, such as moves, leave the alpha unchanged.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    setAlpha(1f);
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    setAlpha(0.6f);
                }
                return super.onTouchEvent(event);
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, -59825168696882400L, this, event);
                }
                throw e;
            }
        }
        
        @MethodMetadata(method = -97773244251930156L)
        public static FloatingActionButton create(Activity activity) {
            try {
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(-125793142337569871L, null, activity);
                }
                // Places the button top-right, 316 dp from the top and 10 dp from the right, which
                // is 632 px and 20 px on a density-2 screen. The layout must already contain
                // R.id.appMain, so this runs after the content view is set.
                FloatingActionButton fab = new FloatingActionButton.Builder(activity)
                        .withButtonColor(activity.getResources().getColor(R.color.colorPrimary))
                        .withGravity(Gravity.TOP | Gravity.RIGHT)
                        .withMargins(0, 316, 10, 0)
                        .create();
                // Hidden until show supplies an icon, because onDraw needs a bitmap.
                fab.setVisibility(GONE);
                return fab;
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, -125793142337569871L, null, activity);
                }
                throw e;
            }
        }

        /**
         * Collects colour, gravity and margins, then creates the button and attaches it. The
         * button size is fixed at 64 dp, and margins are converted to px when they are set.
         */
        @UserClass
        public static class Builder {
            @OnEnterToggle
            private static boolean $ON_ENTER_TOGGLE;
            @OnThrowToggle
            private static boolean $ON_THROW_TOGGLE;

            @FieldMetadata(field = -3705013039046595903L)
            private final Activity activity;
            @FieldMetadata(field = -2098518309880919384L)
            private FrameLayout.LayoutParams params;
            @FieldMetadata(field = -1094701050458301000L)
            int gravity = Gravity.BOTTOM | Gravity.RIGHT;
            @FieldMetadata(field = -1349921877443904983L)
            int color = Color.WHITE;
            @FieldMetadata(field = -921667717219883127L)
            int size = 0;
            @FieldMetadata(field = -719788889213702268L)
            float scale = 0;

            static {
                RT.onClassInit(Builder.class, -2122570578374909905L, -2122570578374909905L);
            }

            /**
             * @param activity activity where to show the button
             */
            public Builder(Activity activity) {
                try {
                    if ($ON_ENTER_TOGGLE) {
                        RT.onEnter(-246162709295472660L, null, activity);
                    }
                    // scale must be set before convertToPixels is used, both for the size here and
                    // for the margins in withMargins. 64 dp becomes (int)(64 × 2 + 0.5) = 128 px
                    // at density 2 and 96 px at density 1.5.
                    this.scale = activity.getResources().getDisplayMetrics().density;
                    this.size = convertToPixels(64, scale);
                    params = new FrameLayout.LayoutParams(size, size);
                    // Writes the default gravity now. create writes the final gravity again, so a
                    // withGravity call made after the constructor still takes effect.
                    params.gravity = gravity;
                    this.activity = activity;
                } catch (Throwable e) {
                    if ($ON_THROW_TOGGLE) {
                        RT.onThrow(e, -246162709295472660L, null, activity);
                    }
                    throw e;
                }
            }

            /**
             * @param gravity Gravity property aligns the floating action button
             *                inside its parent
             * @return this {@code Builder} object to allow chaining of calls
             * to methods
             */
            public Builder withGravity(int gravity) {
                try {
                    if ($ON_ENTER_TOGGLE) {
                        RT.onEnter(-2776030526324207475L, this, gravity);
                    }
                    // Only stored here; it is copied into params in create.
                    this.gravity = gravity;
                    return this;
                } catch (Throwable e) {
                    if ($ON_THROW_TOGGLE) {
                        RT.onThrow(e, -2776030526324207475L, this, Integer.valueOf(gravity));
                    }
                    throw e;
                }
            }

            /**
             * @param left the left margin size in dp
             * @param top the top margin size in dp
             * @param right the right margin size in dp
             * @param bottom the bottom margin size in dp
             * @return this {@code Builder} object to allow chaining of calls
             * to methods
             */
            public Builder withMargins(int left, int top, int right, int bottom) {
                try {
                    if ($ON_ENTER_TOGGLE) {
                        RT.onEnter(4308943223772607287L, this, Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right),
                                Integer.valueOf(bottom));
                    }
                    // Converted immediately using the density read in the constructor; a second
                    // call replaces the earlier margins.
                    params.setMargins(convertToPixels(left, scale), convertToPixels(top, scale),
                            convertToPixels(right, scale), convertToPixels(bottom, scale));
                    return this;
                } catch (Throwable e) {
                    if ($ON_THROW_TOGGLE) {
                        RT.onThrow(e, 4308943223772607287L, this, Integer.valueOf(left), Integer.valueOf(top), Integer.valueOf(right),
                                Integer.valueOf(bottom));
                    }
                    throw e;
                }
            }

            /**
             * @param floatColor the color of the floating action button
             * @return this {@code Builder} object to allow chaining of calls
             * to methods
             */
            public Builder withButtonColor(int floatColor) {
                try {
                    if ($ON_ENTER_TOGGLE) {
                        RT.onEnter(-654593326783020976L, this, floatColor);
                    }
                    // Applied in create after construction, replacing the white set by the
                    // button's constructor.
                    color = floatColor;
                    return this;
                } catch (Throwable e) {
                    if ($ON_THROW_TOGGLE) {
                        RT.onThrow(e, -654593326783020976L, this, Integer.valueOf(floatColor));
                    }
                    throw e;
                }
            }

            /**
             * Creates an instance of the floating action button with the
             * specified parameters
             *
             * @return the created floating action button
             */
            public FloatingActionButton create() {
                try {
                    if ($ON_ENTER_TOGGLE) {
                        RT.onEnter(1179379867777916544L, this);
                    }
                    // Each call builds a new button and adds it to R.id.appMain, so calling create
                    // twice yields two buttons.
                    FloatingActionButton button = new FloatingActionButton(activity);
                    button.setFloatingActionButtonColor(color);
                    params.gravity = gravity;
                    ((ViewGroup) activity.findViewById(R.id.appMain)).addView(button, params);
                    return button;
                } catch (Throwable e) {
                    if ($ON_THROW_TOGGLE) {
                        RT.onThrow(e, 1179379867777916544L, this);
                    }
                    throw e;
                }
            }

            @MethodMetadata(method = -4316140191820696960L)
            private int convertToPixels(int dp, float scale) {
                try {
                    if ($ON_ENTER_TOGGLE) {
                        RT.onEnter(-4116096713738977975L, this, Integer.valueOf(dp), Float.valueOf(scale));
                    }
                } catch (Throwable e) {
                    if ($ON_THROW_TOGGLE) {
                        RT.onThrow(e, -4116096713738977975L, this, Integer.valueOf(dp), Float.valueOf(scale));
                    }
                    throw e;
                }
                // Adding 0.5 before the truncating cast rounds non-negative values to the nearest
                // pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px instead of 4.
                return (int) (dp * scale + 0.5f);
            }
        }
        
        /**
         * Show the floating action button and attach a click listener.
         *
         * @param image resource for button
         */
        @MethodMetadata(method = 6440230982964237496L)
        public void show(int image, View.OnClickListener listener) {
            try {
                if ($ON_ENTER_TOGGLE) {
                    RT.onEnter(5428787374278596577L, this, Integer.valueOf(image), listener);
                }
                // Decodes the image resource into a new bitmap on every call. Setting it before
                // making the view visible ensures the first draw already has a bitmap.
                FloatingActionButton.this.setFloatingActionButtonDrawable(new BitmapDrawable(
                        BitmapFactory.decodeResource(getContext().getResources(), image)));
                setOnClickListener(listener);
                setVisibility(VISIBLE);
            } catch (Throwable e) {
                if ($ON_THROW_TOGGLE) {
                    RT.onThrow(e, 5428787374278596577L, this, Integer.valueOf(image), listener);
                }
                throw e;
            }
        }
    }
}
