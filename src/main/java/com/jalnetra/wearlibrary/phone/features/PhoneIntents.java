package com.jalnetra.wearlibrary.phone.features;

import android.content.Context;
import android.content.Intent;

import com.jalnetra.wearlibrary.phone.connection.Connection;

/**
 * Opens on the phone what the watch asks for: "/phoneintents_view" (Uri), such as a store page.
 */
public class PhoneIntents implements Connection.Protocol {
    public static final String VIEW = "/phoneintents_view";

    private Context context;

    @Override
    public void init(Context context, Connection connection) {
        this.context = context;
    }

    @Override
    public void onMessageReceived(String node, String path, Connection.MessageInputStream in) throws Exception {
        if (VIEW.equals(path)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, in.readUri()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
