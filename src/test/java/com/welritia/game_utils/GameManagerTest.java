/*
 * Runs under Robolectric with a fresh GameManager for each test. The first test decrypts encrypt's
 * output separately with AesDecryptor, using the key and IV string resources. The second test
 * clears the active network and checks the reported type.
 */
package com.welritia.game_utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.welritia.kachufulmultiplayer.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The socket cipher against the given AesDecryptor, and the network type without a network.
 */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {

	private Context context;
	private GameManager gameManager;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// resetInstance drops the singleton, so a GameManager built for an earlier test is not
		// reused.
		GameManager.resetInstance();
		gameManager = GameManager.getInstance(context);
	}

	@Test
	public void encryptWrapsEventAndDataForAesDecryptor() throws Exception {
		String text = gameManager.encrypt("SP", new JSONObject().put("un", "Asha"));
		byte[] plain = AesDecryptor.decrypt(context.getString(R.string.cipher_iv).getBytes("UTF-8"),
				context.getString(R.string.cipher_key).getBytes("UTF-8"), Base64.decode(text, Base64.DEFAULT));
		JSONObject message = new JSONObject(new String(plain, "UTF-8"));
		// The plain text wraps the event name under en and the payload under data.
		assertEquals("SP", message.getString("en"));
		assertEquals("Asha", message.getJSONObject("data").getString("un"));
		// decrypt must return the same JSON text, so the two directions agree.
		assertEquals(message.toString(), gameManager.decrypt(text));
	}

	@Test
	public void networkTypeIsDashWithoutNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		assertEquals("-", GameManager.getNetworkType());
	}
}
