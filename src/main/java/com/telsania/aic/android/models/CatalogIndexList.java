/*
 * Named ArrayList of CatalogIndex that adds no members.
 */
package com.telsania.aic.android.models;

import java.util.ArrayList;

public class CatalogIndexList extends ArrayList<CatalogIndex> {
}
