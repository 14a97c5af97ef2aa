package com.elrotec.android.bell365hybrid.settings;

/**
 * 액티비티로부터 받을 콜백 타입을 정의
 *
 */
public interface ActivityCallbackType {
    /**
     * Event code for moving to a page; keep it distinct from other callback codes sent to the
     * activity.
     */
    public static final int EVENT_PAGE_GO = 90090;
}
