/*
 * Page result with a count; Jackson skips unknown JSON properties when it binds this class.
 */
package com.telsania.aic.android.responsemodels;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.telsania.aic.android.models.Page;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageResponse {

	public int Count;

	public Page Results;
}
