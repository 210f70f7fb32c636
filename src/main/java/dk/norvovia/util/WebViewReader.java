/*
 * A WebView subclass with only the two-argument constructor, which layout inflation calls with the
 * XML attributes.
 */
package dk.norvovia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view that shows a book's chapter, inflated from layout activity_read.
 */
public class WebViewReader extends WebView {

    public WebViewReader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
