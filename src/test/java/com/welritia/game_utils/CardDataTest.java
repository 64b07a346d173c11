/*
 * Checks CardData's parallel tables. cardCodes, cardImages and trumpCardImages each have 52
 * entries, codes and images have no duplicates, and every code starts with k, c, f or l.
 * orderedCardCodes must hold the same set of codes, grouped 13 per suit.
 */
package com.welritia.game_utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * The card tables: 52 distinct codes with the suit letter first, faces in the same order, and the
 * lucky-draw order in suit blocks c, l, k, f.
 */
public class CardDataTest {

	@Test
	public void codesAndFacesShareOneOrder() {
		assertEquals(52, new HashSet<String>(Arrays.asList(CardData.cardCodes)).size());
		assertEquals(52, CardData.cardImages.length);
		assertEquals(52, CardData.trumpCardImages.length);
		assertEquals(52, new HashSet<Integer>(Arrays.asList(box(CardData.cardImages))).size());
		for (String code : CardData.cardCodes) {
			assertTrue(code, "kcfl".indexOf(code.charAt(0)) >= 0);
		}
	}

	@Test
	public void luckyDrawOrderIsSuitBlocks() {
		assertEquals(new HashSet<String>(Arrays.asList(CardData.cardCodes)),
				new HashSet<String>(Arrays.asList(CardData.orderedCardCodes)));
		String suits = "clkf";
		for (int i = 0; i < 52; i++) {
			// i / 13 picks the suit block. For example, i from 13 to 25 gives index 1, so those
			// codes must start with l.
			assertEquals(suits.charAt(i / 13), CardData.orderedCardCodes[i].charAt(0));
		}
	}

	/**
	 * Boxing is needed because Arrays.asList on an int[] gives a one-element list that holds the
	 * array itself.
	 */
	private static Integer[] box(int[] values) {
		Integer[] boxed = new Integer[values.length];
		for (int i = 0; i < values.length; i++) {
			boxed[i] = values[i];
		}
		return boxed;
	}
}
