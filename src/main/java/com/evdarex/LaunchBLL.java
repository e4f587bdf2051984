/*
 * Asks the index endpoint for the sale conditions, using m=sale and a=condition. The request goes
 * through EcenAJAX.getJson, and the returned data object is printed to standard output.
 */
package com.evdarex;

import android.content.Context;

import cn.ralnelin.BLL;
import cn.ralnelin.CallBack;

import java.util.HashMap;
import java.util.Map;

public class LaunchBLL extends BLL {
	
	EcenAJAX ajax;
	
	public LaunchBLL(Context context) {
		super(context);
		this.ajax = new EcenAJAX(context);
	}
	
	public void getJson(final CallBack callBack){
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("m", "sale");
		parameters.put("a", "condition");
		ajax.getJson("index", "", parameters, false, new CallBack(){
			public void run(boolean isError, Object data) {
				System.out.println("---"+data);
			}
		});
	}
	
}
