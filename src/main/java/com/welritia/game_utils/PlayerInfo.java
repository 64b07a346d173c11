/*
 * Holds one player's data parsed from a JSON object with short keys; the constructor just runs
 * updateFrom, which can be called again later to merge newer data. Only keys that are present
 * overwrite a field, so a partial object changes just those fields and leaves the rest at their
 * earlier or default values.
 */
package com.welritia.game_utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * This class defines the properties for player
 */

public final class PlayerInfo {

    public String playerId = "";
    public String username = "";
    public String profilePicture = "";

    private String level = "";
    private String key = "";
    private String message = "";
    /**
     * Stays -1 until some data carries an "si" key.
     */
    private int slotIndex = -1;
    
    public int vipLevel = 0;
    private int rank = 0;

    private long timestamp = 0;
    public boolean isComplete = false;
    
    private ArrayList<String> tags = new ArrayList<String>();

    public PlayerInfo(JSONObject data) {
    	updateFrom(data);
    }

    public final void updateFrom(JSONObject data) {
        // All keys are read in one try block: the three ints first, then the strings, then
        // isComplete. If a value has the wrong type, its getter throws and the exception is only
        // logged. Fields read before it keep their new values, and every later key is skipped.
        try {
        	if ( data.has("_ir")) {
        		rank 	= 	data.getInt("_ir");
        	}
        	
        	if ( data.has("si")) {
        		slotIndex 	= 	data.getInt("si");
        	}
        	
        	if ( data.has("_ivip")) {
        		vipLevel 	= 	data.getInt("_ivip");
        	}
        	
            if (data.has("_id")) {
                playerId = data.getString("_id");
            }
            if (data.has("un")) {
                username = data.getString("un");
            }
            if (data.has("pp")) {
                profilePicture = data.getString("pp");
            }
            if (data.has("_lvl")) {
                level = data.getString("_lvl");
            }
            if (data.has("msg")) {
                message = data.getString("msg");
            }
            if (data.has("key")) {
                key = data.getString("key");
            }
            
            if (data.has("isComp")) {
            	isComplete = data.getBoolean("isComp");
            }
            
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }
}
