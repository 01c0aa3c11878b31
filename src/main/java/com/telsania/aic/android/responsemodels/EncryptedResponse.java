/*
 * Response whose payload is a single Base64 string of encrypted data.
 */
package com.telsania.aic.android.responsemodels;

public class EncryptedResponse extends ResponseBase {
	public String Base64EncryptedResponse;
}
