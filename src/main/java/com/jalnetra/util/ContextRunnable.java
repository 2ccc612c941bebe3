/*
 * A task that runs with the Context it is given.
 */
package com.jalnetra.util;

import android.content.Context;

public interface ContextRunnable {
    void run(Context context);
}
