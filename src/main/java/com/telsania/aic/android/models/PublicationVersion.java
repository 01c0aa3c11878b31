/*
 * Holds a publication's version fields, all of them strings.
 */
package com.telsania.aic.android.models;

public class PublicationVersion
{
	public String MajorVersion;
	public String MinorVersion;
	public String PublicationDate;
	public String PublishingLocation;
	public String Author;
	public String UploadDate;
}
