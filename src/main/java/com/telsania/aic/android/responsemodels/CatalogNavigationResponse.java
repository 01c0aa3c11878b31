/*
 * Response carrying a Count and a list of TocIndex entries.
 */
package com.telsania.aic.android.responsemodels;

import com.telsania.aic.android.models.TocIndex;

import java.util.List;

public class CatalogNavigationResponse extends ResponseBase {

	public int Count;

	public List<TocIndex> Results;
}
