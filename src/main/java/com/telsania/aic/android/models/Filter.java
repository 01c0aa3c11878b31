/*
 * Describes a filter by type, class and two string arguments. It can be built directly or from a
 * JSON object.
 */
package com.telsania.aic.android.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Filter {

    public enum Types { Range, Switch, Select };

    public Types Type;
    public String Class;
    public String Argument1;
    public String Argument2;

    public Filter() { }

    public Filter(Types type, String filterClass, String arg1, String arg2) {
        this.Type = type;
        this.Class = filterClass;
        this.Argument1 = arg1;
        this.Argument2 = arg2;
    }

    /**
     * The integer Type maps 0 to Range, 1 to Switch and 2 to Select. Any other number, or an
     * absent key, leaves Type null, so callers must handle a null Type. The other keys are
     * optional and stay null when missing.
     */
    public Filter(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("Type")) {
            switch (jsonObject.getInt("Type"))
            {
            case 0:
                this.Type = Types.Range;
                break;

            case 1:
                this.Type = Types.Switch;
                break;

            case 2:
                this.Type = Types.Select;
                break;
            }
        }

        if (jsonObject.has("Class"))
            this.Class = jsonObject.getString("Class");

        if (jsonObject.has("Argument1"))
            this.Argument1 = jsonObject.getString("Argument1");

        if (jsonObject.has("Argument2"))
            this.Argument2 = jsonObject.getString("Argument2");
    }
}
