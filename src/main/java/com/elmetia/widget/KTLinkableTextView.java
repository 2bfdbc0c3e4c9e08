/*
 * TextView that appends each registered link text right after the main text, with no separator,
 * and makes each one a ClickableSpan. Links added after setLinkableText appear only on its next
 * call.
 */
package com.elmetia.widget;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A text followed by link texts; a tap on a link tells the listener which one.
 */
public class KTLinkableTextView extends TextView {
    public interface OnLinkClickListener {
        void onLinkClick(View v, String text);
    }

    private final ArrayList<String> linkTexts = new ArrayList<String>();
    private OnLinkClickListener listener;

    public KTLinkableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
        // respond.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void addLinkText(String text) {
        linkTexts.add(text);
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.listener = listener;
    }

    /** Shows the text with the link texts added so far after it. */
    public void setLinkableText(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (final String link : linkTexts) {
            // start is taken before the append, so the span covers exactly this link. For example,
            // text "Hi" and link "More" give a span from 2 to 6.
            int start = builder.length();
            builder.append(link);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener is read at tap time. Duplicate link texts each get their
                        // own span but report the same string.
                        listener.onLinkClick(v, link);
                    }
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(builder);
    }
}
