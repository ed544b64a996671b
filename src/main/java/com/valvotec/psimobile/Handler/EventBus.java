/*
 * Every caller gets the same static otto Bus, so posters and subscribers in different activities
 * and fragments meet on one instance.
 */
package com.valvotec.psimobile.Handler;

import com.squareup.otto.Bus;

/**
 * The one otto Bus of the app; events are posted and received on the main thread.
 */
public class EventBus {
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }
}
