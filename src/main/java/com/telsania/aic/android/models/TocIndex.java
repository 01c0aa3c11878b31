/*
 * Maps rows of the local tocs table to table-of-contents entries that link a catalog page to its
 * parent page. bindFromCursor fills an object from the cursor's current row. When the row has no
 * stored PagePath, bindFromCursor builds one with CheckPagePath from the parent ID and page ID it
 * has just read. getId gives a composite key built from catalog, page ID and page number.
 */
package com.telsania.aic.android.models;

import android.database.Cursor;

import java.util.List;

/*
* This table associates catalog pages with parent pages
*/
public class TocIndex
{

	public static final String TABLE_TOCS = "tocs";
	/**
	 * Lists 14 columns. bindFromCursor reads all of them except _id, so queries should use this
	 * projection.
	 */
	public static final String[] projection = new String[] {"_id", "CatalogId", "PageId", "PageNumber", "PageTitle", "SuppTitle", "EntriesCount", "PagesCount", "ExternalContent", "IllustrationId", "Indentation", "PageOrder", "PagePath", "ParentPageId" };

	public static final String KEY_ID = "_id";
	public static final String KEY_CatalogId = "CatalogId";
	public static final String KEY_PageNumber = "PageNumber";
	public static final String KEY_PageTitle = "PageTitle";
	public static final String KEY_PageId = "PageId";
	public static final String KEY_IllustrationId = "IllustrationId";
	public static final String KEY_Order = "PageOrder";
	public static final String KEY_Indentation = "Indentation";
	public static final String KEY_SuppTitle = "SuppTitle";
	public static final String KEY_PagesCount = "PagesCount";
	public static final String KEY_ExternalContent = "ExternalContent";
    public static final String KEY_EntriesCount = "EntriesCount";
    public static final String KEY_ParentPageId = "ParentPageId";
    public static final String KEY_PagePath = "PagePath";

	public int EntriesCount;
    public String CatalogId;
    public int PagesCount;
	public String ExternalContent;
	public int Indentation;
    public String IllustrationId;
	public String PageId;
	public String PageNumber;
	public String PageTitle;
	public String SuppTitle;
    public String ParentPageId;
    public String PagePath;
	public String LangCode;
	public List<Field> Fields;
	public List<Filter> Filters;


	/**
	 * Filled from the PageOrder column (KEY_Order) and not from a column named order.
	 */
	public int order;

	/**
	 * Joins the parts with dashes. For example, CatalogId "C1", PageId "P7" and PageNumber "12"
	 * give "C1-P7-12", and a null part appears as the text "null".
	 */
	public String getId() {
		return this.CatalogId + "-" + this.PageId +"-" + this.PageNumber;
	}


	/**
	 * Leaves LangCode, Fields and Filters unset, since the table has no columns for them. Every
	 * projection column except _id has to be in the cursor, or getColumnIndexOrThrow throws.
	 */
	public static TocIndex bindFromCursor(Cursor cursor)
	{
		TocIndex tmpTOCIndex = new TocIndex();
		int idx;
		idx = cursor.getColumnIndexOrThrow(KEY_CatalogId);
		tmpTOCIndex.CatalogId = idx >= 0 ? cursor.getString(idx) : null;
		idx = cursor.getColumnIndexOrThrow(KEY_EntriesCount);
		tmpTOCIndex.EntriesCount = idx >= 0 ? cursor.getInt(idx) : 0;
		idx = cursor.getColumnIndexOrThrow(KEY_PagesCount);
		tmpTOCIndex.PagesCount = idx >= 0 ? cursor.getInt(idx) : 0;
		idx = cursor.getColumnIndexOrThrow(KEY_ExternalContent);
		tmpTOCIndex.ExternalContent= idx >= 0 ? cursor.getString(idx) : null;
		idx = cursor.getColumnIndexOrThrow(KEY_Indentation);
		tmpTOCIndex.Indentation = idx >= 0 ? cursor.getInt(idx) : 0;
        idx = cursor.getColumnIndexOrThrow(KEY_PageId);
        tmpTOCIndex.PageId = idx >= 0 ? cursor.getString(idx): null;
        idx = cursor.getColumnIndexOrThrow(KEY_PageNumber);
        tmpTOCIndex.PageNumber = idx >= 0 ? cursor.getString(idx) : null;
        idx = cursor.getColumnIndexOrThrow(KEY_PageTitle);
        tmpTOCIndex.PageTitle = idx >= 0 ? cursor.getString(idx) : null;
		idx = cursor.getColumnIndexOrThrow(KEY_SuppTitle);
        tmpTOCIndex.SuppTitle = idx >= 0 ? cursor.getString(idx): null;
		idx = cursor.getColumnIndexOrThrow(KEY_ParentPageId);
        tmpTOCIndex.ParentPageId = idx >= 0 ? cursor.getString(idx): null;
		idx = cursor.getColumnIndexOrThrow(KEY_PagePath);
        tmpTOCIndex.PagePath = idx >= 0 ? cursor.getString(idx): null;
        // This has to come after PageId and ParentPageId are read, or the path would be built from
        // nulls.
        if (tmpTOCIndex.PagePath == null) {
            tmpTOCIndex.CheckPagePath();
        }
		idx = cursor.getColumnIndexOrThrow(KEY_Order);
		tmpTOCIndex.order = idx >= 0 ? cursor.getInt(idx) : 0;
		idx = cursor.getColumnIndexOrThrow(KEY_IllustrationId);
        tmpTOCIndex.IllustrationId = idx >= 0 ? cursor.getString(idx): null;
		return tmpTOCIndex;
	}

    /**
     * Does nothing if PagePath is already set. Otherwise it builds a path one level deep:
     * ParentPageId "A" and PageId "B" give "A/B", and with no parent the path is just "B". The
     * parent's own path is not included.
     */
    public void CheckPagePath() {
        if (this.PagePath == null) {
            if (this.ParentPageId != null) {
                this.PagePath = this.ParentPageId + "/" + this.PageId;
            } else {
                this.PagePath = this.PageId;
            }
        }

    }


}
