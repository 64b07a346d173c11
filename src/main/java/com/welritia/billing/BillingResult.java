/*
 * Carries one billing outcome from BillingHelper to its listeners: the response code decides
 * isSuccess, and the message only feeds toString.
 */
package com.welritia.billing;

/**
 * Outcome of one billing call: the Play billing response code (0 = OK, 1 = user canceled,
 * 6 = error, 7 = item already owned, ...) and a text for the user.
 */
public class BillingResult {

	public int response;
	String message;

	BillingResult(int response, String message)
	{
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess()
	{
		// Only code 0 counts as success; cancel and every error are failures.
		return response == BillingHelper.RESULT_OK;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	/**
	 * Callers put the result into their error texts ("Problem setting up in-app billing: " + result).
	 */
	@Override
	public String toString()
	{
		// Example: "Purchase canceled (response: 1)".
		return message + " (response: " + response + ")";
	}
}
