/*
 * A LinearLayout that fills itself from view_dashboard when it is built from XML with attributes;
 * the one-argument constructor inflates nothing, so a view made in code starts empty.
 */
package com.lantetia.eswing.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lantetia.eswing.R;

public class DashboardView extends LinearLayout {

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_dashboard, this);

    }

    public DashboardView(Context context) {
        super(context);
    }
}
