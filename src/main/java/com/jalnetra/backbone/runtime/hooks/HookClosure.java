/*
 * Callback that turns a positional argument array into EventData.
 */
package com.jalnetra.backbone.runtime.hooks;

import com.jalnetra.backbone.api.objects.EventData;

public interface HookClosure {
    EventData getValue(Object[] args)throws Exception;
}
