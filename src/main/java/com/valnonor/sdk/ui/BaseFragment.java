package com.valnonor.sdk.ui;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * What the pay way fragments share: their views and the application context.
 */
public class BaseFragment extends Fragment {
    protected Context context;
    protected View rootView;
    protected TextView priceCountView;
    protected TextView payButton;
    protected TextView countNumberView;
}
