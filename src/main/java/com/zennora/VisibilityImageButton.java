/*
 * Keeps two visibilities: the one shown and the last one set through the public setVisibility. A
 * call to setVisibilityInternal with isUserSet false changes what is shown, while
 * getUserSetVisibility still returns the value last set publicly.
 */
package com.zennora;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class VisibilityImageButton extends ImageButton {
    private int userSetVisibility;

    public VisibilityImageButton(Context context) {
        this(context, null);
    }

    public VisibilityImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisibilityImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Seeds the record with whatever visibility the superclass constructor applied, such as
        // one from XML attributes.
        this.userSetVisibility = getVisibility();
    }

    final void setVisibilityInternal(int visibility, boolean isUserSet) {
        super.setVisibility(visibility);
        if (isUserSet) {
            this.userSetVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return this.userSetVisibility;
    }

    @Override // android.view.View
    public void setVisibility(int visibility) {
        setVisibilityInternal(visibility, true);
    }
}
