/*
 * Base for hooks. It holds the single closure that subclasses fill in, and requires them to supply
 * the next hook in a chain plus handlers that receive a rule id with either a result or an error.
 */
package com.jalnetra.backbone.runtime.hooks;

import com.jalnetra.backbone.api.define.DefineHook;
import com.jalnetra.backbone.api.define.DefineHookRuntime;
import com.jalnetra.backbone.api.objects.EventData;

public abstract class AbstractHook implements DefineHook, DefineHookRuntime {

    protected HookClosure closure;

    public HookClosure getClosure() {
        return closure;
    }

    /**
     * Every definition method in the subclasses shown returns this value, so calls can be chained.
     */
    protected abstract DefineHook addNextHook();

    protected abstract void onResult(long ruleId, EventData eventData);

    protected abstract void onError(long ruleId, Throwable throwable);

}
