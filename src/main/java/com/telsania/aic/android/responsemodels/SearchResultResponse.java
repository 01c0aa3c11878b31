/*
 * The untyped Results field lets Jackson bind any JSON shape, and unknown properties are skipped.
 */
package com.telsania.aic.android.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResultResponse {

	public int Count;
	
	
	public Object Results;
}
