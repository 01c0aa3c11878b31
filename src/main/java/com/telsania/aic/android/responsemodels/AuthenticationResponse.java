/*
 * Login reply carrying user identity and a text authentication flag.
 */
package com.telsania.aic.android.responsemodels;

public class AuthenticationResponse extends ResponseBase {

	public String IsAuthenticated;
	public String Username;
	public String Email;
	public String DisplayUsername;

	public boolean IsUserAuthenticated() {
		// True only for the exact, case-sensitive text "YES"; a null flag throws
		// NullPointerException.
		if (IsAuthenticated.compareTo("YES") == 0)
			return true;
		else
			return false;
	}
}
