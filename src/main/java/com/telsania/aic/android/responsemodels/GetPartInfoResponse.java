/*
 * Response mapping string keys to PartDetails records in its Result field.
 */
package com.telsania.aic.android.responsemodels;

import com.telsania.aic.android.models.PartDetails;

import java.util.HashMap;

public class GetPartInfoResponse extends ResponseBase {
    public HashMap<String, PartDetails> Result;
}
