/*
 * Dims a pressed view to 60% opacity on touchDown and restores full opacity on touchUp, swallowing
 * any exception such as one from a null view.
 */
package com.welritia.game_utils;

import android.view.View;

public final class TouchFeedback {
	
	public static void touchDown(View touchableView)
	{
		try {
            touchableView.setAlpha(0.6f);
        } catch (Exception e) {
			new StringBuilder("TouchDown EXP :: ").append(e);
		}
	}
    
    public static void touchUp(View touchableView)
    {
		try {
            touchableView.setAlpha(1f);
        } catch (Exception e) {
			new StringBuilder("TouchUp EXP :: ").append(e);
        }
    }
}
