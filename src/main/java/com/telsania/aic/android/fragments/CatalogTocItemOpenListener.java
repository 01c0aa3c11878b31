/*
 * Callbacks through which the TOC adapter opens a page by id or toggles a branch by path.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;

public interface CatalogTocItemOpenListener {
	
	public void onOpenPage(Context context, String pageId);
	public void onBranchExpand(Context context, String pagePath);

}
