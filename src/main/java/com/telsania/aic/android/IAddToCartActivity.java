/*
 * Callback through which a screen shows its cart item count.
 */
package com.telsania.aic.android;

public interface IAddToCartActivity {
    void updateItemCount(int count);
}
