/*
 * Stand-in for the Facebook Android SDK 4.x: GraphResponse. The raw body is the answer's JSON (on an
 * error, {"error":{...}} and no JSON object).
 */
package com.facebook;

import org.json.JSONObject;

/**
 * Holds only the body and JSON; the SDK's class also has getError().
 */
public final class GraphResponse {
    private final String rawResponse;
    private final JSONObject jsonObject;

    GraphResponse(String rawResponse, JSONObject jsonObject) {
        this.rawResponse = rawResponse;
        this.jsonObject = jsonObject;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + rawResponse + "}";
    }
}
