/*
 * Response carrying a Count and a list of CatalogIndex entries.
 */
package com.telsania.aic.android.responsemodels;

import com.telsania.aic.android.models.CatalogIndex;

import java.util.List;

public class RepositoryIndexResponse extends ResponseBase {

	public int Count;

	public List<CatalogIndex> Results;
}
