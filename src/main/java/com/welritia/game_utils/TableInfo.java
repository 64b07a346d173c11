/*
 * Builds a table description from a JSON object by copying each recognised key into a field. A
 * field keeps its default value whenever its key is absent.
 */
package com.welritia.game_utils;

import org.json.JSONObject;

final public class TableInfo {
	
	protected final String tableName = "TableInfo";
	
	public String recordId = "";
	private String categoryId = "";
	private String timestamp = "";
	private String contentType = "";
	private int ip = 0;
	private int adPriority = 1;
	private int msValue = 4;
	private int timer = 0;
	private long bvValue = 100;
	private long pvValue = 0;
	

	public TableInfo(JSONObject tableJsonObject){
		// All reads share one try, so a value of the wrong type stops the copying. That field and
		// every field read after it keep their defaults: a non-numeric "ap", for example, leaves
		// bv, catid and the rest unset.
		try{
			if(tableJsonObject.has("_id"))
				recordId =  tableJsonObject.getString("_id");

	
			if(tableJsonObject.has("_ip"))
				ip = tableJsonObject.getInt("_ip");

			if(tableJsonObject.has("ap"))
				adPriority = tableJsonObject.getInt("ap");
			
			if(tableJsonObject.has("bv"))
				bvValue = tableJsonObject.getLong("bv");

			if(tableJsonObject.has("catid"))
				categoryId  = tableJsonObject.getString("catid");

			if(tableJsonObject.has("ct")){
				if(tableJsonObject.getString("ct").length() > 0)
					contentType  = tableJsonObject.getString("ct");
			}

			if(tableJsonObject.has("ms"))
				msValue = tableJsonObject.getInt("ms");

			if(tableJsonObject.has("pv"))
				pvValue = tableJsonObject.getLong("pv");

			if(tableJsonObject.has("Timer"))
				timer = tableJsonObject.getInt("Timer");

			if(tableJsonObject.has("tst"))
				timestamp = tableJsonObject.getString("tst");

		}catch (Exception e) {
			new StringBuilder("TableInfo == EXP == ").append(e);
			e.printStackTrace();
		}
	}

}
