/*
 * Receives catalog processing progress as a whole-number percentage.
 */
package com.telsania.aic.android.data;

public interface ICatalogProcessingListener {

    void processingUpdate(int progress);

}
