/*
 * Maps card codes to their drawable faces by array index: cardCodes, cardImages and
 * trumpCardImages share one index per card, grouped k, c, f, l and ranked 2 to 14 within each
 * group, while orderedCardCodes lists the same codes grouped c, l, k, f. To show a card, find its
 * code's index in cardCodes and read the face at that index in cardImages, or in trumpCardImages
 * for the trump suit.
 */
package com.welritia.game_utils;

import com.welritia.kachufulmultiplayer.R;

/**
 * The 52 cards. A card code is the suit letter (k spade, c diamond, f club, l heart) followed by the
 * rank, 2 to 14 (14 is the ace). cardImages and trumpCardImages hold the face, and the face shown
 * while the suit is trump, of the card at the same index of cardCodes, so the three arrays must stay
 * in the same order. A hand is shown in the order of cardCodes.
 */
public final class CardData {

	/**
	 * Index is 13 times the group position plus rank minus 2. Example: "c14" is in group 1 with
	 * rank 14, so its index is 13 + 12 = 25, and cardImages[25] is card_c14. Sorting a hand by
	 * these indexes puts it in display order.
	 */
	public static String[] cardCodes = {
		"k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "k11", "k12", "k13", "k14",
		"c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9", "c10", "c11", "c12", "c13", "c14",
		"f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "f10", "f11", "f12", "f13", "f14",
		"l2", "l3", "l4", "l5", "l6", "l7", "l8", "l9", "l10", "l11", "l12", "l13", "l14"
	};

	/**
	 * 52 entries in the order of cardCodes; inserting or moving one entry shifts every later card
	 * onto the wrong face.
	 */
	public static int[] cardImages = {
		R.drawable.card_k2, R.drawable.card_k3, R.drawable.card_k4, R.drawable.card_k5,
		R.drawable.card_k6, R.drawable.card_k7, R.drawable.card_k8, R.drawable.card_k9,
		R.drawable.card_k10, R.drawable.card_k11, R.drawable.card_k12, R.drawable.card_k13,
		R.drawable.card_k14, R.drawable.card_c2, R.drawable.card_c3, R.drawable.card_c4,
		R.drawable.card_c5, R.drawable.card_c6, R.drawable.card_c7, R.drawable.card_c8,
		R.drawable.card_c9, R.drawable.card_c10, R.drawable.card_c11, R.drawable.card_c12,
		R.drawable.card_c13, R.drawable.card_c14, R.drawable.card_f2, R.drawable.card_f3,
		R.drawable.card_f4, R.drawable.card_f5, R.drawable.card_f6, R.drawable.card_f7,
		R.drawable.card_f8, R.drawable.card_f9, R.drawable.card_f10, R.drawable.card_f11,
		R.drawable.card_f12, R.drawable.card_f13, R.drawable.card_f14, R.drawable.card_l2,
		R.drawable.card_l3, R.drawable.card_l4, R.drawable.card_l5, R.drawable.card_l6,
		R.drawable.card_l7, R.drawable.card_l8, R.drawable.card_l9, R.drawable.card_l10,
		R.drawable.card_l11, R.drawable.card_l12, R.drawable.card_l13, R.drawable.card_l14
	};

	/**
	 * Same order and length as cardImages; the image for code c at index i is trumpCardImages[i],
	 * for example trumpCardImages[25] is hukum_c14.
	 */
	public static int[] trumpCardImages = {
		R.drawable.hukum_k2, R.drawable.hukum_k3, R.drawable.hukum_k4, R.drawable.hukum_k5,
		R.drawable.hukum_k6, R.drawable.hukum_k7, R.drawable.hukum_k8, R.drawable.hukum_k9,
		R.drawable.hukum_k10, R.drawable.hukum_k11, R.drawable.hukum_k12, R.drawable.hukum_k13,
		R.drawable.hukum_k14, R.drawable.hukum_c2, R.drawable.hukum_c3, R.drawable.hukum_c4,
		R.drawable.hukum_c5, R.drawable.hukum_c6, R.drawable.hukum_c7, R.drawable.hukum_c8,
		R.drawable.hukum_c9, R.drawable.hukum_c10, R.drawable.hukum_c11, R.drawable.hukum_c12,
		R.drawable.hukum_c13, R.drawable.hukum_c14, R.drawable.hukum_f2, R.drawable.hukum_f3,
		R.drawable.hukum_f4, R.drawable.hukum_f5, R.drawable.hukum_f6, R.drawable.hukum_f7,
		R.drawable.hukum_f8, R.drawable.hukum_f9, R.drawable.hukum_f10, R.drawable.hukum_f11,
		R.drawable.hukum_f12, R.drawable.hukum_f13, R.drawable.hukum_f14, R.drawable.hukum_l2,
		R.drawable.hukum_l3, R.drawable.hukum_l4, R.drawable.hukum_l5, R.drawable.hukum_l6,
		R.drawable.hukum_l7, R.drawable.hukum_l8, R.drawable.hukum_l9, R.drawable.hukum_l10,
		R.drawable.hukum_l11, R.drawable.hukum_l12, R.drawable.hukum_l13, R.drawable.hukum_l14
	};

	/**
	 * The same codes in blocks of 13 per suit for the lucky draw: c 0-12, l 13-25, k 26-38, f 39-51.
	 */
	public static String[] orderedCardCodes = {
		"c2", "c3", "c4", "c5", "c6", "c7", "c8", "c9", "c10", "c11", "c12", "c13", "c14",
		"l2", "l3", "l4", "l5", "l6", "l7", "l8", "l9", "l10", "l11", "l12", "l13", "l14",
		"k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "k11", "k12", "k13", "k14",
		"f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "f10", "f11", "f12", "f13", "f14"
	};
}
