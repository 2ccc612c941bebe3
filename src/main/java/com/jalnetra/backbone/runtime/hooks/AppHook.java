/*
 * Registers app-level event hooks: opt-in changes, market clicks and impressions, crashes,
 * install, update, application create, in-app products, and other apps' impression, install and
 * uninstall. Each on* method sets its own flag and wraps the caller's typed closure in a
 * HookClosure. That wrapper takes a raw Object[] and casts its elements to the closure's parameter
 * types. The method then returns addNextHook(). All methods write the one inherited closure field,
 * so on a single instance the last definition call wins. Its flag stays set along with any flags
 * set earlier.
 */
package com.jalnetra.backbone.runtime.hooks;

import android.app.Application;

import com.jalnetra.backbone.api.closures.OnAppClosure;
import com.jalnetra.backbone.api.closures.OnApplicationClosure;
import com.jalnetra.backbone.api.closures.OnCrashClosure;
import com.jalnetra.backbone.api.closures.OnInAppProductClosure;
import com.jalnetra.backbone.api.closures.OnMarketClosure;
import com.jalnetra.backbone.api.closures.OnMarketImpressionClosure;
import com.jalnetra.backbone.api.closures.OnOptInClosure;
import com.jalnetra.backbone.api.closures.OnVoidClosure;
import com.jalnetra.backbone.api.define.DefineHook;
import com.jalnetra.backbone.api.objects.AppInfo;
import com.jalnetra.backbone.api.objects.EventData;
import com.jalnetra.backbone.api.objects.InAppProduct;
import com.jalnetra.backbone.api.objects.Market;
import com.jalnetra.backbone.api.objects.MarketReferrer;

public abstract class AppHook extends UIHook {

    /**
     * Each flag only ever changes from false to true, and nothing here clears it. A flag is set
     * even when the closure passed in is null.
     */
    private boolean isOnOptInHook;
    private boolean isOnMarketClickHook;
    private boolean isOnMarketImpressionHook;
    private boolean isOnApplicationCreateHook;
    private boolean isOnInstallHook;
    private boolean isOnUpdateHook;
    private boolean isOnInAppProductImpressionHook;
    private boolean isOnInAppProductPurchaseHook;
    private boolean isCrashHook;
    private boolean isOnOtherAppImpressionHook;
    private boolean isOnOtherAppInstallHook;
    private boolean isOnOtherAppUninstallHook;

    /**
     * These getters tell a caller which event kinds this hook was defined for. Several can be true
     * at once.
     */
    public boolean isOnOptInHook() {
        return isOnOptInHook;
    }

    public boolean isOnMarketClickHook() {
        return isOnMarketClickHook;
    }

    public boolean isOnMarketImpressionHook() {
        return isOnMarketImpressionHook;
    }

    public boolean isOnApplicationCreateHook() {
        return isOnApplicationCreateHook;
    }

    public boolean isOnInstallHook() {
        return isOnInstallHook;
    }

    public boolean isOnUpdateHook() {
        return isOnUpdateHook;
    }

    public boolean isOnInAppProductImpressionHook() {
        return isOnInAppProductImpressionHook;
    }

    public boolean isOnInAppProductPurchaseHook() {
        return isOnInAppProductPurchaseHook;
    }

    public boolean isCrashHook() {
        return isCrashHook;
    }

    public boolean isOnOtherAppImpressionHook() {
        return isOnOtherAppImpressionHook;
    }

    public boolean isOnOtherAppInstallHook() {
        return isOnOtherAppInstallHook;
    }

    public boolean isOnOtherAppUninstallHook() {
        return isOnOtherAppUninstallHook;
    }

    /**
     * With a null closure the flag is still set, but closure becomes null. For a non-null closure,
     * contextVarsArgs[0] must be a Boolean. Otherwise the cast throws ClassCastException when the
     * wrapper runs, not here.
     */
    @Override
    public DefineHook onOptInChange(final OnOptInClosure closure) {
        isOnOptInHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.getValue((Boolean) contextVarsArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onMarketImpression(final OnMarketImpressionClosure closure) {
        isOnMarketImpressionHook = true;
        // This wrapper calls apply, while the other wrappers in this class call getValue. It
        // expects a MarketReferrer at index 0.
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.apply((MarketReferrer) contextVarsArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onMarketClick(final OnMarketClosure closure) {
        isOnMarketClickHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.getValue((Market) contextVarsArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onCrash(final OnCrashClosure closure) {
        // This hook needs two elements: index 0 is the Thread and index 1 the Throwable. For
        // example, [t, e] becomes closure.getValue(t, e). A shorter array throws
        // ArrayIndexOutOfBoundsException.
        isCrashHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.getValue((Thread) contextVarsArgs[0], (Throwable) contextVarsArgs[1]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onInAppProductImpression(final OnInAppProductClosure closure) {
        isOnInAppProductImpressionHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.getValue((InAppProduct) contextVarsArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onInAppProductPurchase(final OnInAppProductClosure closure) {
        // This is built the same way as the impression hook, with an InAppProduct at index 0. Only
        // the flag tells the two apart.
        isOnInAppProductPurchaseHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.getValue((InAppProduct) contextVarsArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onOtherAppImpression(final OnAppClosure closure) {
        isOnOtherAppImpressionHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.getValue((AppInfo) contextVarsArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onOtherAppInstall(final OnAppClosure closure) {
        // The three other-app hooks share OnAppClosure and cast index 0 to AppInfo. They differ
        // only in which flag they set.
        isOnOtherAppInstallHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.getValue((AppInfo) contextVarsArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onOtherAppUninstall(final OnAppClosure closure) {
        isOnOtherAppUninstallHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.getValue((AppInfo) contextVarsArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onInstall(final OnMarketClosure closure) {
        // This takes the same Market at index 0 as onMarketClick, but it sets the install flag
        // instead.
        isOnInstallHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.getValue((Market) contextVarsArgs[0]);
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onUpdate(final OnVoidClosure closure) {
        isOnUpdateHook = true;
        // The array is ignored, so it can be empty or null for this hook.
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                return closure.getValue();
            }
        };
        return addNextHook();
    }

    @Override
    public DefineHook onApplicationCreate(final OnApplicationClosure closure) {
        isOnApplicationCreateHook = true;
        this.closure = closure == null ? null : new HookClosure() {
            public EventData getValue(Object[] contextVarsArgs) throws Exception {
                // Index 0 must be the Application instance.
                return closure.getValue((Application) contextVarsArgs[0]);
            }
        };
        return addNextHook();
    }

}
