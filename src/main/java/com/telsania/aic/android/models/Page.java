/*
 * Builds a catalog page tree from JSON, with child pages parsed by calling the same constructor on
 * each element of the Pages array. The catalogId argument goes down to every child page, and each
 * page's own ID goes to its entries and callouts. Count fields are copied from the JSON as given
 * and are not taken from the sizes of the lists.
 */
package com.telsania.aic.android.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Page
{
	public ArrayList<Callout> Callouts;
	public int CalloutsCount;
	public String ExternalContent;
	public Illustration Illustration;
	public String ID;
	public String PageNumber;
	public List<Page> Pages;
	public List <Field> Fields;
	public List <Filter> Filters;
	public List <Entry> Entries;

	public int PagesCount;
	public int EntriesCount;
	public int Sequence;

	public String Title;
	public String SuppTitle;
	
	/**
	 * Starts all five lists empty, so callers can add to them without null checks.
	 */
	public Page()
	{
		Pages = new ArrayList<Page>();
        Fields = new ArrayList<Field>();
        Filters = new ArrayList<Filter>();
		Entries = new ArrayList<Entry>();
        Callouts = new ArrayList<Callout>();
	}
	
	/**
	 * Fields and Filters always end up non-null. Pages, Entries and Callouts are created only when
	 * their key is present and stay null otherwise. ID and Title are required and throw
	 * JSONException if absent.
	 */
	public Page(String catalogId, JSONObject page) throws JSONException
	{
        Fields = new ArrayList<Field>();
        Filters = new ArrayList<Filter>();

		// ID has to be set before the Entries and Callouts loops below, because they pass it to
		// each child as the owning page's ID.
		ID = page.getString("ID");
		Title = page.getString("Title");
		if(page.has("PagesCount")) PagesCount = page.getInt("PagesCount");
		if(page.has("EntriesCount")) EntriesCount = page.getInt("EntriesCount");
		if(page.has("Sequence")) Sequence = page.getInt("Sequence");
		if(page.has("PageNumber")) PageNumber = page.getString("PageNumber");
		if(page.has("ExternalContent")) ExternalContent = page.getString("ExternalContent");
		if(page.has("SuppTitle")) SuppTitle = page.getString("SuppTitle");
		if(page.has("Illustration")) Illustration = new Illustration(page.getJSONObject("Illustration"));
		
		// Recursion depth follows how deeply the JSON nests Pages. An error in any child aborts
		// the whole parent.
		if(page.has("Pages"))
		{
			Pages = new ArrayList<Page>();
			JSONArray pages = page.getJSONArray("Pages");
			for(int i = 0; i < pages.length(); i++)
			{
				Pages.add(new Page(catalogId, pages.getJSONObject(i)));
			}
		}
		
		if(page.has("Entries"))
		{
			Entries = new ArrayList<Entry>();
			JSONArray entries = page.getJSONArray("Entries");
			for(int i = 0; i < entries.length(); i++)
			{
				Entries.add(new Entry(catalogId, ID, entries.getJSONObject(i)));
			}
		}

        if(page.has("Fields"))
        {
            // Replaces the empty list created above, so the page holds exactly the parsed
            // elements.
            Fields = new ArrayList<Field>();
            JSONArray fields = page.getJSONArray("Fields");
            for(int i = 0; i < fields.length(); i++)
            {
                Fields.add(new Field(fields.getJSONObject(i)));
            }
        }

        if(page.has("Filters"))
        {
            Filters = new ArrayList<Filter>();
            JSONArray filters = page.getJSONArray("Filters");
            for(int i = 0; i < filters.length(); i++)
            {
                Filters.add(new Filter(filters.getJSONObject(i)));
            }
        }

        if(page.has("Callouts"))
        {
            Callouts = new ArrayList<Callout>();
            JSONArray calouts = page.getJSONArray("Callouts");
            for(int i = 0; i < calouts.length(); i++) {
                Callouts.add(new Callout(catalogId, ID, calouts.getJSONObject(i)));
            }
        }



	}
	

}
