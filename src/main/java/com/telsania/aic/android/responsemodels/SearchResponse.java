/*
 * Response holding an ArrayList of SearchResultItem entries.
 */
package com.telsania.aic.android.responsemodels;

import java.util.ArrayList;

public class SearchResponse extends ResponseBase{
	public ArrayList<SearchResultItem> Results;
}
