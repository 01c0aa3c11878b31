/*
 * Gives a list of TocIndex entries its own type; it adds no members.
 */
package com.telsania.aic.android.models;

import java.util.ArrayList;

public class TocIndexList extends ArrayList<TocIndex>
{

}
