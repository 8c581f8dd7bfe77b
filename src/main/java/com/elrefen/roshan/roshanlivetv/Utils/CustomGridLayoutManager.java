/*
 * A GridLayoutManager subclass that only forwards the context and span count, adding no behaviour.
 */
package com.elrefen.roshan.roshanlivetv.Utils;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
