/*
 * A TextView that always reports itself as focused and ignores focus changes, so focus-dependent
 * behavior such as marquee scrolling stays active without real focus.
 */
package com.dalrorix.tvhd.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context){
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public boolean isFocused(){
        return true;
    }

    /**
     * Left empty so focus changes never reach TextView's own handling.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {}

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context,attrs, defStyle);
    }

}
