/*
 * Defines the custom broadcast action strings the chart widget routes its own events by. The
 * provider sets one of these as the action on button and alarm intents and compares it in
 * onReceive to roll the list, open search, settings or a song's detail page, or handle a preview
 * tap.
 */
package com.elrotec.android.bell365hybrid.widget;

public interface Bell365WidgetActionType {
	public static final String BELL365_WIDGET_LIST_ROLLING = "com.elrotec.android.bell365hybrid.action.rolling";
	public static final String BELL365_WIDGET_CHART_MOVE = "com.elrotec.android.bell365hybrid.action.chartmove";
	public static final String BELL365_WIDGET_SEARCH_CLICK = "com.elrotec.android.bell365hybrid.action.search";
	public static final String BELL365_WIDGET_SETTING_CLICK = "com.elrotec.android.bell365hybrid.action.setting";
	public static final String BELL365_WIDGET_MYBAG_CLICK = "com.elrotec.android.bell365hybrid.action.mybag";
	public static final String BELL365_WIDGET_PREVIEW_PLAY = "com.elrotec.android.bell365hybrid.action.play";
	public static final String BELL365_WIDGET_MOVE_PREV_CLICK = "com.elrotec.android.bell365hybrid.action.prev";
	public static final String BELL365_WIDGET_MOVE_NEXT_CLICK = "com.elrotec.android.bell365hybrid.action.next";
}
