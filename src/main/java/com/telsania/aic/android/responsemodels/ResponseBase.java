/*
 * Status, date, message, version and type fields shared by the response classes that extend it.
 */
package com.telsania.aic.android.responsemodels;

public class ResponseBase {
	
	public ResponseStatusEnum Status;	
	public String Date;				
	public String Message;	
	public String ResponseVersion;
	public String ResponseType;
}
