/*
 * Draws its text underlined by adding the underline flag to the existing paint flags, in the
 * constructor used when the view is inflated from XML.
 */
package farma.r.resources;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView shown as a link (underlined), used for "password dimenticata" on the login screen.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}
}
