/*
 * Holds page data without entries or callouts. The Pages, Fields and Filters lists start empty,
 * and Pages nests further PageMetadata.
 */
package com.telsania.aic.android.models;

import java.util.ArrayList;
import java.util.List;

public class PageMetadata {
    public String ExternalContent;
    public Illustration Illustration;
    public String ID;
    public String PageNumber;
    public List<PageMetadata> Pages = new ArrayList<PageMetadata>();
    public List<Field> Fields = new ArrayList<Field>();
    public List<Filter> Filters = new ArrayList<Filter>();
    public int CalloutsCount;

    public int PagesCount;
    public int EntriesCount;
    public int Sequence;

    public String Title;
    public String SuppTitle;
}
