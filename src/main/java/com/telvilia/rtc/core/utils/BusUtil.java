package com.telvilia.rtc.core.utils;

import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.event.sticky.RxStickyBus;

/**
 * 固定总线Util
 */
public class BusUtil {

    /**
     * 发送粘性事件
     *
     * @param object Object
     */
    public static void post(Object object) {
        //通过RxStickyBus获取单例发送粘性事件，并放到Event中的object字段。
        RxStickyBus.getDefault().postSticky(new Event(object));
    }
}
