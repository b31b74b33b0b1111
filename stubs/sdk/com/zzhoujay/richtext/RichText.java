// Stand-in for the RichText library (com.zzhoujay.richtext.RichText): a small Markdown renderer for a TextView.
// It does what the app needs: "#".."######" heading lines are shown bold and larger, other lines as they are.
package com.zzhoujay.richtext;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

public class RichText {
    private final String markdown;

    private RichText(String markdown) {
        this.markdown = markdown;
    }

    public static RichText fromMarkdown(String markdown) {
        return new RichText(markdown);
    }

    public void into(TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        String[] lines = markdown == null ? new String[0] : markdown.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int level = 0;
            while (level < line.length() && level < 6 && line.charAt(level) == '#') {
                level++;
            }
            if (level > 0 && (line.length() == level || line.charAt(level) == ' ')) {
                int start = text.length();
                text.append(line.substring(level).trim());
                text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new RelativeSizeSpan(1.5f - 0.1f * level), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                text.append(line);
            }
            if (i < lines.length - 1) {
                text.append('\n');
            }
        }
        textView.setText(text);
    }
}
