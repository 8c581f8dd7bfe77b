/*
 * A LinearLayoutManager subclass whose only constructor forwards the context, orientation and
 * reverse flag unchanged.
 */
package com.elrefen.roshan.roshanlivetv.Utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
