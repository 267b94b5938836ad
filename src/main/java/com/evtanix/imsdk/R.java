package com.evtanix.imsdk;

/**
 * <p>
 * 系统资源的相关类
 *
 */
public final class R {
    public static final class string {
        public static final int app_name = 2131230767;
    }
}
