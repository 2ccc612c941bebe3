package com.jalnetra.wearlibrary.wear.connection;

import com.jalnetra.wearlibrary.phone.connection.PhoneConnectionService;

/**
 * The watch app's listener service: hands the phone's messages and channels to the watch's
 * Connection, as PhoneConnectionService does on the phone.
 */
public class WatchConnectionService extends PhoneConnectionService {
}
