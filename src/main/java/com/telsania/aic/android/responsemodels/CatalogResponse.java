/*
 * Response wrapping one CompleteCatalog in its Catalog field.
 */
package com.telsania.aic.android.responsemodels;

import com.telsania.aic.android.models.CompleteCatalog;

public class CatalogResponse extends ResponseBase {

	public CompleteCatalog Catalog;
}
