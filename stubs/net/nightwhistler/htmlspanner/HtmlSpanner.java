/*
 * A small working replacement for the HtmlSpanner library, which no package registry serves.
 * Only fromHtml, which EpubBookManager calls to reduce a chapter to its body text: it hands on to
 * android.text.Html, leaving out the page's head (its title is not body text).
 */
package net.nightwhistler.htmlspanner;

import android.text.Html;
import android.text.Spanned;

public class HtmlSpanner {

    public Spanned fromHtml(String html) {
        return Html.fromHtml(html.replaceAll("(?is)<head\\b.*?</head>", ""));
    }
}
