/*
 * Response holding an ArrayList of GlobalSearchDocument results.
 */
package com.telsania.aic.android.responsemodels;

import com.telsania.aic.android.models.GlobalSearchDocument;

import java.util.ArrayList;

public class GlobalSearchResponse extends ResponseBase {

	public ArrayList<GlobalSearchDocument> Results;
}
