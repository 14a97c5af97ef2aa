/*
 * Parses a chart reply into a result code, a message and a list of WidgetData entries built from
 * the "chartinfo" array. Any failure while parsing sets the result back to 1.
 */
package com.elrotec.android.bell365hybrid.data.response;

import com.elrotec.android.bell365hybrid.data.WidgetData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidgetDataQueryResponse {

	private int result = 1;
	
	/**
	 * Starts empty instead of null, so getWidgetDataList returns a list even when parsing fails.
	 */
	private ArrayList<WidgetData> widgetDataList = new ArrayList<WidgetData>();
	
	private String resultMessage;

	public static WidgetDataQueryResponse fromJson(JSONObject json) {
		WidgetDataQueryResponse res = new WidgetDataQueryResponse();

		try {
			res.result = json.getInt("result");
			res.setResultMessage(json.getString("result_msg"));
			JSONArray widgetChartJsonArray = json.getJSONArray("chartinfo");
			// Entries collect in this local list, which replaces the field only after the whole
			// array parses. A failing entry therefore leaves the field empty, never partly filled.
			// If the third of three entries lacks "bell_id", the field stays empty while
			// resultMessage keeps the parsed result_msg.
			ArrayList<WidgetData> widgetDataList =  new ArrayList<WidgetData>();
			
			for(int i = 0; i < widgetChartJsonArray.length(); i++)
			{
				JSONObject widgetChartJsonObject = widgetChartJsonArray.getJSONObject(i);
				// All seven keys are required for each entry, so one missing key in any element
				// ends parsing of the whole array.
				WidgetData widgetData = new WidgetData(
						widgetChartJsonObject.getString("ranking"),
						widgetChartJsonObject.getString("title"),
						widgetChartJsonObject.getString("singer"),
						widgetChartJsonObject.getString("status"),
						widgetChartJsonObject.getString("imgurl"),
						widgetChartJsonObject.getString("fileurl"),
						widgetChartJsonObject.getString("bell_id"));
				
				widgetDataList.add(widgetData);
			}
			
			res.setWidgetDataList(widgetDataList);
			
		} catch(Exception e) {
			res.result = 1; // 깨진 응답은 실패로
		}

		return res;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
	
	public void setWidgetDataList(ArrayList<WidgetData> widgetDataList)
	{
		this.widgetDataList = widgetDataList;
	}
	
	public ArrayList<WidgetData> getWidgetDataList()
	{
		return widgetDataList;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public String getResultMessage() {
		return resultMessage;
	}
}
