/*
 * Serializes purchase command requests to JSON and parses payment and receipt-verification replies
 * back into plain objects with org.json. One JsonConverter is created when the class loads and
 * getConverter hands that same instance to every caller. Errors are not thrown: toJson and
 * fromJson log and return null, while fromJson2VerifyReceipt returns a VerifyReceipt holding
 * default values.
 */
package com.elrotec.android.bell365hybrid.purchase.tstore;

import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converter 를 돌려준다 (org.json 구현).
 */
public class ConverterFactory {
	private static final String TAG = "[ConverterFactory]";
	/**
	 * JsonConverter has no fields, so sharing one instance carries no state from one call to the
	 * next.
	 */
	private static final Converter converter = new JsonConverter();

	public static Converter getConverter() {
		return converter;
	}

	private static class JsonConverter implements Converter {

		@Override
		public String toJson(CommandRequest request) {
			try {
				JSONObject json = new JSONObject();
				json.put("method", request.method);
				// With a null param the output holds only method, for example {"method":"x"}.
				if(request.param != null) {
					JSONObject param = new JSONObject();
					param.put("appid", request.param.appid);
					// putOpt leaves the action key out entirely when action is null instead of
					// writing a null entry.
					param.putOpt("action", request.param.action);
					param.put("product_id", new JSONArray(request.param.product_id));
					json.put("param", param);
				}
				return json.toString();
			} catch (JSONException e) {
				LogPrintUtil.e(TAG, "toJson error : " + e.getMessage());
				return null;
			}
		}

		/**
		 * 해석할 수 없거나 result 가 없는 응답은 null
		 */
		@Override
		public Response fromJson(String result) {
			try {
				JSONObject json = new JSONObject(result);
				// getJSONObject throws when result is missing or not an object, which lands in the
				// catch, so such a reply yields null rather than a Response with a null result.
				JSONObject resultJson = json.getJSONObject("result");
				Response response = new Response();
				// The null fallback keeps absent keys as null rather than an empty string.
				response.api_version = json.optString("api_version", null);
				response.identifier = json.optString("identifier", null);
				response.method = json.optString("method", null);
				response.result = new Response.Result();
				response.result.message = resultJson.optString("message", null);
				response.result.code = resultJson.optString("code", null);
				response.result.txid = resultJson.optString("txid", null);
				response.result.receipt = resultJson.optString("receipt", null);
				return response;
			} catch (JSONException e) {
				LogPrintUtil.e(TAG, "fromJson error : " + e.getMessage());
				return null;
			}
		}

		/**
		 * 해석할 수 없는 응답은 빈 VerifyReceipt (status -1)
		 */
		@Override
		public VerifyReceipt fromJson2VerifyReceipt(String response) {
			VerifyReceipt verifyReceipt = new VerifyReceipt();
			try {
				JSONObject json = new JSONObject(response);
				// A missing status falls back to -1, matching the field default, so a reply
				// without it is never read as the success value 0.
				verifyReceipt.status = json.optInt("status", -1);
				verifyReceipt.detail = json.optString("detail", null);
				verifyReceipt.message = json.optString("message", null);
				verifyReceipt.count = json.optInt("count", 0);
			} catch (JSONException e) {
				LogPrintUtil.e(TAG, "fromJson2VerifyReceipt error : " + e.getMessage());
			}
			return verifyReceipt;
		}
	}
}
