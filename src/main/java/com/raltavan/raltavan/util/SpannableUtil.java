/*
 * Parses html with Html.fromHtml and swaps each URLSpan for a MyURLSpan carrying the same url and
 * the linked text. The public methods run this on each html field of a summary, a share or a
 * comment, and store the results on the model.
 */
package com.raltavan.raltavan.util;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.raltavan.raltavan.model.Comment;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.ui.MyURLSpan;

/**
 * Turns the html texts of feeds and comments (links for @names and subjects) into spannables whose links
 * are MyURLSpan.
 */
public class SpannableUtil {

    private static Spannable highLight(String html) {
        SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(html));
        for (URLSpan span : sb.getSpans(0, sb.length(), URLSpan.class)) {
            // Start and end are read before the span is removed, because afterwards the builder no
            // longer knows them.
            int start = sb.getSpanStart(span);
            int end = sb.getSpanEnd(span);
            // The old span goes first so that each link range holds only the MyURLSpan.
            sb.removeSpan(span);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the link.
            sb.setSpan(new MyURLSpan(span.getURL(), sb.subSequence(start, end)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    public static void addJustHighLightLinks(Feed.Summary summary) {
        summary.setSummarySpannable(highLight(summary.getSummary()));
        summary.setPlanSpannable(highLight(summary.getPlan()));
        summary.setThoughtSpannable(highLight(summary.getThought()));
    }

    public static void addJustHighLightLinks(Feed.Share share) {
        share.setSpannableContent(highLight(share.getText()));
    }

    public static void addJustHighLightLinks(Comment comment) {
        Comment.Content content = comment.getContentEntity();
        // A comment with no content entity gets an empty spannable instead of having null parsed.
        comment.setSpannableContent(highLight(content == null ? "" : content.getText()));
    }
}
