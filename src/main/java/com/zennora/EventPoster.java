/*
 * Wraps a result-code ordinal in a ModeEvent and posts it on the default EventBus.
 */
package com.zennora;

import org.greenrobot.eventbus.EventBus;


public class EventPoster
{
    public static void postEvent(int type)
    {
        EventBus.getDefault().post(new Events.ModeEvent(type));
    }
}
