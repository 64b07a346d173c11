/*
 * Stand-in for the Facebook Android SDK 4.x: GraphRequest. It answers locally from the stand-in's
 * account: "me" (the fields asked of id, name, email), "me/permissions" (the current token's granted
 * and declined permissions) and "me/friends" / "me/invitable_friends" (the friends a test added).
 * The account is made once per install (a random id kept in SharedPreferences) unless a test sets it.
 * Test hooks (stand-in only): setLocalProfile, addFriend, clearFriends.
 */
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static JSONObject localProfile;
    private static JSONArray friends = new JSONArray();

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * httpMethod is ignored: every path is answered the same whatever the method.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    /** Test hook: the account that logs in and that "me" describes. */
    public static synchronized void setLocalProfile(String id, String name, String email) {
        try {
            localProfile = new JSONObject().put("id", id).put("name", name).put("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook: adds a friend of the local account (none by default). */
    public static synchronized void addFriend(String id, String name, String pictureUrl) {
        try {
            JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", pictureUrl));
            friends.put(new JSONObject().put("id", id).put("name", name).put("picture", picture));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test hook. */
    public static synchronized void clearFriends() {
        friends = new JSONArray();
    }

    /** The local account, made once per install when no test set one. */
    public static synchronized JSONObject getLocalProfile() {
        if (localProfile == null) {
            Context context = FacebookSdk.getApplicationContext();
            SharedPreferences prefs = context == null ? null : context.getSharedPreferences("com.facebook.standin", Context.MODE_PRIVATE);
            String id = prefs == null ? null : prefs.getString("id", null);
            if (id == null) {
                id = String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 899999999999999L));
                if (prefs != null) prefs.edit().putString("id", id).apply();
            }
            setLocalProfile(id, "Player " + id.substring(id.length() - 4), id + "@example.com");
        }
        return localProfile;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public GraphResponse executeAndWait() {
        try {
            AccessToken current = AccessToken.getCurrentAccessToken();
            // The SDK sends the request's own token and lets the server judge it; this stub
            // instead fails with code 190 whenever the token is missing or differs from the
            // current one.
            if (accessToken == null || current == null || !accessToken.getToken().equals(current.getToken())) {
                return error(190, "An active access token must be used to query information about the current user.");
            }
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            JSONObject answer = new JSONObject();
            if (path.equals("me")) {
                JSONObject profile = getLocalProfile();
                String fields = parameters.getString("fields", "id,name");
                for (String field : fields.split(",")) {
                    if (profile.has(field.trim())) answer.put(field.trim(), profile.get(field.trim()));
                }
            } else if (path.equals("me/permissions")) {
                JSONArray data = new JSONArray();
                for (String permission : accessToken.getPermissions()) {
                    data.put(new JSONObject().put("permission", permission).put("status", "granted"));
                }
                for (String permission : accessToken.getDeclinedPermissions()) {
                    data.put(new JSONObject().put("permission", permission).put("status", "declined"));
                }
                answer.put("data", data);
            } else if (path.equals("me/friends") || path.equals("me/invitable_friends")) {
                synchronized (GraphRequest.class) {
                    answer.put("data", new JSONArray(friends.toString()));
                }
            } else {
                return error(2500, "Unknown path components: /" + path);
            }
            return new GraphResponse(answer.toString(), answer);
        } catch (JSONException e) {
            return error(1, e.toString());
        }
    }

    private static GraphResponse error(int code, String message) {
        try {
            return new GraphResponse(new JSONObject().put("error", new JSONObject().put("message", message).put("code", code)).toString(), null);
        } catch (JSONException e) {
            return new GraphResponse(null, null);
        }
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        // The SDK runs the request on a background task and returns a GraphRequestAsyncTask; here
        // nothing is returned and the whole answer is built on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = executeAndWait();
                if (callback != null) callback.onCompleted(response);
            }
        });
    }
}
