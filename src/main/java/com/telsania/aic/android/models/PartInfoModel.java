/*
 * Holds a list of part requests, initially empty, with a header note.
 */
package com.telsania.aic.android.models;

import java.util.ArrayList;

public class PartInfoModel {
    public ArrayList<PartDetailsRequest> Parts = new ArrayList<PartDetailsRequest>();
    public String HeaderNote;
}
