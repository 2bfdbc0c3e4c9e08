/*
 * Reads success_count from a JSON reply into successCount; a null object leaves the field
 * unchanged.
 */
package com.elmetia.model;

import org.json.JSONObject;

public class ActionResult implements BaseModel {
	public int successCount;
	@Override
	public void parse(JSONObject json, String keyPath) {
		if(json != null){
			successCount = json.optInt("success_count");
		}
	}
	
	

}
