/*
 * Holds catalog metadata and its page list. The constructor starts both lists empty rather than
 * null, so callers can append to them without checks.
 */
package com.telsania.aic.android.models;

import java.util.ArrayList;
import java.util.List;

public class Catalog {
	    
    public String ID;
    public String Title;
    public String Category;
    public String Franchise;
    public String LanguageCode;
    public List<String> ProductModel;
    public String ProductSeries;
    public String DocumentType;
    public PublicationVersion Version;
    public List<PageMetadata> Pages;

	public Catalog() {
		this.ProductModel = new ArrayList<String>();
		this.Pages = new ArrayList<PageMetadata>();
	}
	
}
