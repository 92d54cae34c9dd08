// Stand-in for com.github.florent37:materialtextfield's MaterialTextField: a plain FrameLayout
// that holds the EditText declared inside it in layouts (no animation, no extra label).
package com.github.florent37.materialtextfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialTextField extends FrameLayout {

    public MaterialTextField(Context context) {
        super(context);
    }

    public MaterialTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
