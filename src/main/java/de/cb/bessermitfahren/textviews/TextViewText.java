package de.cb.bessermitfahren.textviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The TextView of the ride page's layout. */
public class TextViewText extends TextView {
	public TextViewText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
