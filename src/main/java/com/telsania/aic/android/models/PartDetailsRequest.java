/*
 * Carries a part number, description and quantity as strings, stored as passed.
 */
package com.telsania.aic.android.models;

public class PartDetailsRequest {
    public String PartNumber;
    public String Description;
    public String Quantity;

    public PartDetailsRequest(String part, String desc, String qty) {
        PartNumber = part;
        Description = desc;
        Quantity = qty;
    }

}
