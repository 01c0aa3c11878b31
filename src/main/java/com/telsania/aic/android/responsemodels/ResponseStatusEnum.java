/*
 * Outcome codes a response Status can take, including an HMAC failure.
 */
package com.telsania.aic.android.responsemodels;

public enum ResponseStatusEnum {
	Ok,
	Error,
	InvalidHMAC
}
