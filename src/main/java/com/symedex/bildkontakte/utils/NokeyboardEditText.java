/*
 * An EditText that reports itself as a text editor only while hasImage is true, so by default no
 * soft keyboard attaches to it.
 */
package com.symedex.bildkontakte.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NokeyboardEditText extends EditText {
	
	public boolean hasImage;
    public NokeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false keeps the input method from treating this view as editable.
     */
    @Override
    public boolean onCheckIsTextEditor() {
    	return hasImage;
    }
    
    public void setHasImage(boolean hasImage) {
    	this.hasImage=hasImage;
    }
}
