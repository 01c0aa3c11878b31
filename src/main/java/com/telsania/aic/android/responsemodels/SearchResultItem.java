/*
 * One search hit, identified only by its catalog_id string.
 */
package com.telsania.aic.android.responsemodels;

public class SearchResultItem {
	public String catalog_id;
}
