/*
 * Generic response whose Result field holds one object of type T.
 */
package com.telsania.aic.android.responsemodels;

public class ResponseSimpleObject<T> extends ResponseBase {
	
	public T Result;
}
