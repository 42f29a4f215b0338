/*
 * Walks the message line by line, keeping one pending block of text and a flag for whether it is
 * inside a code fence. Text lines pile up until a blank line, a heading, a fence or the end
 * flushes them into a single TextView; headings get their own view at once. Inside a fence, lines
 * are kept verbatim, with no inline formatting. Every view is appended to the container, so a
 * second render adds below the first.
 */
package com.miui.lite.renderer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders a bot answer written in light Markdown into a container, one TextView a block:
 * paragraphs, "#" headings, "-"/"*" list items and ``` code blocks, with **bold** and `code`
 * inside a line.
 */
public class DataRender {

    /**
     * Group 1 holds bold text and group 2 code text; the lazy match turns "**a** and **b**" into
     * two bold runs, and a lone "**" stays literal.
     */
    private static final Pattern INLINE = Pattern.compile("\\*\\*(.+?)\\*\\*|`([^`]+)`");

    private final Context context;
    private final LinearLayout container;

    public DataRender(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
    }

    public void render(String message) {
        if (message == null) {
            return;
        }
        StringBuilder block = new StringBuilder();
        boolean code = false;
        for (String line : message.split("\n")) {
            // The fence flushes in the current mode, then flips it; anything after the backticks,
            // such as a language name, is dropped.
            if (line.trim().startsWith("```")) {
                flush(block, code);
                code = !code;
            } else if (code) {
                // Checked before the blank-line case, so empty lines inside a fence stay in the
                // code block.
                block.append(block.length() > 0 ? "\n" : "").append(line);
            } else if (line.trim().isEmpty()) {
                flush(block, false);
            } else if (line.startsWith("#")) {
                flush(block, false);
                TextView heading = addText(inline(line.replaceFirst("^#+\\s*", "")));
                heading.setTypeface(null, Typeface.BOLD);
                heading.setTextSize(17);
            } else {
                // "  - item" becomes "• item" but still joins the paragraph block, so consecutive
                // items share one TextView; "**x**" is not an item because whitespace must follow
                // the marker.
                String item = line.replaceFirst("^\\s*[-*+]\\s+", "\u2022 ");
                block.append(block.length() > 0 ? "\n" : "").append(item);
            }
        }
        // An unclosed fence leaves code true, so trailing lines still render as code.
        flush(block, code);
    }

    private void flush(StringBuilder block, boolean code) {
        if (block.length() == 0) {
            return;
        }
        if (code) {
            TextView view = addText(block.toString());
            view.setTypeface(Typeface.MONOSPACE);
            view.setBackgroundColor(Color.parseColor("#EEEEEE"));
        } else {
            addText(inline(block.toString()));
        }
        // Emptied so the same builder collects the next block.
        block.setLength(0);
    }

    private CharSequence inline(String text) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        Matcher m = INLINE.matcher(text);
        int last = 0;
        // "a **b** `c`" yields "a b c" with b bold and c monospace; text between matches is copied
        // unchanged.
        while (m.find()) {
            out.append(text, last, m.start());
            int start = out.length();
            boolean bold = m.group(1) != null;
            out.append(bold ? m.group(1) : m.group(2));
            out.setSpan(bold ? new StyleSpan(Typeface.BOLD) : new TypefaceSpan("monospace"),
                    start, out.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = m.end();
        }
        return out.append(text, last, text.length());
    }

    private TextView addText(CharSequence text) {
        // Every block gets the same colour and 15sp; callers restyle the returned view afterwards.
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor("#212121"));
        view.setTextSize(15);
        container.addView(view);
        return view;
    }
}
