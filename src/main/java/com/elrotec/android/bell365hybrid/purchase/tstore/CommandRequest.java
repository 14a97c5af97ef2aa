package com.elrotec.android.bell365hybrid.purchase.tstore;

import java.util.ArrayList;
import java.util.List;

/**
 * Class of request command for IAP
 */
public class CommandRequest {
	public final String method;
	public final Parameter param;
	
	private CommandRequest(String method, Parameter param){
		this.method =  method;
		this.param = param;
	}
	
	public static CommandRequest makeRequest(String method, Parameter param){
		return new CommandRequest(method, param);
	}
	
	public static class Parameter{
		public final String appid;
		public final String action;
		/**
		 * Final and starts empty; the constructors only append to it, so a null pids array leaves
		 * an empty list, never a null one.
		 */
		public final List<String> product_id = new ArrayList<String>();
	
		/**
		 * private constructor for Parameter
		 * @param appid Application ID value for IAP
		 * @param action action
		 * @param pids product IDs value for IAP
		 */
		private Parameter(String appid, String action, String...pids){
			this.appid = appid;
			this.action = action;
			// Guards an explicit null array passed as varargs. Null elements inside the array are
			// still added.
			if(pids != null){
				for(String pid : pids){
					product_id.add(pid);
				}
			}
		}

		/**
		 * private constructor for Parameter
		 * @param appid Application ID value for IAP
		 * @param pids product IDs value for IAP
		 */
		private Parameter(String appid, String...pids){
			this.appid = appid;
			// action is always null when built through the appid-only factory.
			action = null;
			if(pids != null){
				for(String pid : pids){
					product_id.add(pid);
				}
			}
		}
		
		/**
		 * 
		 * @param appid Application ID value for IAP
		 * @param pids product IDs value for IAP
		 * @return Parameter Object
		 */
		public static Parameter makeParam(String appid, String...pids){
			return new Parameter(appid, pids);
		}
		
		
		/**
		 * 
		 * @param appid Application ID value for IAP
		 * @param action action
		 * @param pids product IDs value for IAP
		 * @return Parameter Object
		 */
		public static Parameter makeParam(String appid, String action, String[] pids){
			return new Parameter(appid, action, pids);
		}		
	}
}
