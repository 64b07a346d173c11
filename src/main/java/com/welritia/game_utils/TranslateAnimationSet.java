/*
 * Builds count TranslateAnimations that share one displacement, each starting offsetStep
 * milliseconds after the one before.
 */
package com.welritia.game_utils;

import android.view.animation.TranslateAnimation;

public final class TranslateAnimationSet {

	public int startOffset = 400;
	public int offsetStep = 40;
	public TranslateAnimation[] animations;
	public int count = 0;
	public float startX;
	public float startY;
	public float endX;
	public float endY;

	

	public final void initAnimations(float fromX, float toX, float fromY, float toY) {
		this.startX = fromX;
		this.startY = fromY;
		this.endX = toX;
		this.endY = toY;
		// animations must already have at least count slots. startOffset advances in place: with
		// the defaults and count 3 the offsets are 400, 440 and 480, and the next call starts at
		// 520.
		for(int i = 0; i < count; i++) {

			animations[i] = new TranslateAnimation(0,  ((toX-fromX)), 0, ((toY-fromY)) );
			animations[i].setFillAfter(false);
			animations[i].setDuration(500);
			animations[i].setStartOffset(startOffset);
			startOffset += offsetStep;
		}
	}
}
