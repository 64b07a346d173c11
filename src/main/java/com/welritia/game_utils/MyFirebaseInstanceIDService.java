package com.welritia.game_utils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public final void onTokenRefresh() {
		//		 Get updated InstanceID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		GameManager gameManager = GameManager.getInstance(getApplicationContext());
		// The refreshed token fills pushToken only while it is null or empty; an existing token is
		// never overwritten, and an empty token is ignored.
		if((gameManager.pushToken == null || gameManager.pushToken.equals("")) && refreshedToken != null && !refreshedToken.equals("") ) {
            gameManager.pushToken = refreshedToken;
        }
		new StringBuilder("TOKEN from game splash activity ").append(gameManager.pushToken);
	}

}
