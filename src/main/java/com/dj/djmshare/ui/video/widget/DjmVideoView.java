/*
 * Concrete video view that adds nothing of its own; each of its three constructors passes its
 * arguments straight to DjmVideoControlView.
 */
package com.dj.djmshare.ui.video.widget;

import android.content.Context;
import android.util.AttributeSet;

public class DjmVideoView extends DjmVideoControlView {
    public DjmVideoView(Context context) {
        super(context);
    }

    public DjmVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DjmVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
