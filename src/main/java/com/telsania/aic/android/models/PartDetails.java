/*
 * Parses a part's details from JSON. Quantities, prices and costs are kept as the strings
 * received, not as numbers, and any missing key leaves its field null. A key that is present but
 * can't be read as a string makes getString throw JSONException, so the whole object fails to
 * build.
 */
package com.telsania.aic.android.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PartDetails {
    public String PartNumber;
    public String Description;
    public String Quantity;
    public String Note;
    public String AvailableQuantity;
    public String OnOrderQuantity;
    public String OnHandQuantity;
    public String Cost;
    public String Price;
    public String Currency;
    public String DealerPrice1;
    public String DealerPrice2;
    public String BinNumber;
    public String GroupStock;

    /**
     * The fields are independent, so the order of the checks doesn't affect the result.
     */
    public PartDetails(JSONObject json) throws JSONException {
        if (json.has("PartNumber")) PartNumber = json.getString("PartNumber");
        if (json.has("Description")) Description = json.getString("Description");
        if (json.has("Quantity")) Quantity = json.getString("Quantity");
        if (json.has("Note")) Note = json.getString("Note");
        if (json.has("AvailableQuantity"))
            AvailableQuantity = json.getString("AvailableQuantity");
        if (json.has("OnOrderQuantity")) OnOrderQuantity = json.getString("OnOrderQuantity");
        if (json.has("OnHandQuantity")) OnHandQuantity = json.getString("OnHandQuantity");
        if (json.has("Cost")) Cost = json.getString("Cost");
        if (json.has("Price")) Price = json.getString("Price");
        if (json.has("Currency")) Currency = json.getString("Currency");
        if (json.has("DealerPrice1")) DealerPrice1 = json.getString("DealerPrice1");
        if (json.has("DealerPrice2")) DealerPrice2 = json.getString("DealerPrice2");
        if (json.has("BinNumber")) BinNumber = json.getString("BinNumber");
        if (json.has("GroupStock")) GroupStock = json.getString("GroupStock");
    }
}
