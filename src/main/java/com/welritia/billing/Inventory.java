/*
 * Stores verified purchases keyed by lower-cased product id, so lookups and inserts match whatever
 * the case of the id.
 */
package com.welritia.billing;

import java.util.HashMap;

/**
 * The purchases owned and not yet consumed, by product id. Product ids are compared ignoring
 * case, as the callers do.
 */
public class Inventory {

	HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku)
	{
		return purchases.containsKey(sku.toLowerCase());
	}

	public Purchase getPurchase(String sku)
	{
		return purchases.get(sku.toLowerCase());
	}

	void addPurchase(Purchase purchase)
	{
		// A second purchase with the same id, in any case, replaces the first.
		purchases.put(purchase.sku.toLowerCase(), purchase);
	}
}
