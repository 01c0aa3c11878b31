/*
 * Response carrying one last-modified date as unparsed text.
 */
package com.telsania.aic.android.responsemodels;

public class LastModifiedDateResponse extends ResponseBase {
	public String LastModifiedDate;
}
