/*
 * Response mapping string keys to string values, held in Result.
 */
package com.telsania.aic.android.responsemodels;

import java.util.HashMap;

public class IllustrationsS3UrlsResponse extends ResponseBase {
    public HashMap<String, String> Result;
}
