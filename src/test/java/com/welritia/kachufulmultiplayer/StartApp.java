/*
 * Starts the app under Robolectric the way the launcher would and walks it to the login screen,
 * asserting nothing. AppHarness.host() runs before any activity exists, AppHarness.launch creates
 * SplashActivity from a MAIN/LAUNCHER intent, and AppHarness.follow picks up the
 * GameSplashActivity it starts. The run then polls until that screen's login layout is visible,
 * and show() saves and names a screenshot of each screen along the way.
 */
package com.welritia.kachufulmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/**
 * The README's start (not a test): the game-server stand-in on 127.0.0.1, then SplashActivity
 * launched as the launcher does. Each screen that opens is printed and saved under
 * target/screens/; it ends when the app waits at the login buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness.host();
        // ACTION_MAIN with CATEGORY_LAUNCHER gives the splash the same intent a home-screen tap
        // would.
        Intent launcher = new Intent(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = AppHarness.launch(SplashActivity.class, launcher);
        show(splash);
        final GameSplashActivity game = AppHarness.follow(GameSplashActivity.class);
        AppHarness.waitUntil("the login buttons", new Callable<Boolean>() {
            public Boolean call() {
                return game.loginButtonLayout.getVisibility() == View.VISIBLE;
            }
        });
        show(game);
        System.out.println("Waiting at the login buttons: " + game.guestLoginButton.getText()
                + " (" + game.guestSubtitle.getText() + "), " + game.facebookLoginButton.getText()
                + " (" + game.facebookSubtitle.getText() + ")");
    }

    private static void show(Activity screen) throws Exception {
        // The simple class name labels both the printed line and the saved screenshot.
        String name = screen.getClass().getSimpleName();
        System.out.println("Screen: " + name + " -> " + AppHarness.screenshot(screen, name));
    }
}
