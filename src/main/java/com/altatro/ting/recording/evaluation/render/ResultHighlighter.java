/*
 * Adds colour spans to the given builder in place and returns that same builder, matching words
 * case-insensitively.
 */
package com.altatro.ting.recording.evaluation.render;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.altatro.ting.R;
import com.altatro.ting.recording.evaluation.EvaluationResult;

import java.util.Locale;

/**
 * Colours each scored word of a sentence: good (4 and up), fair (from 2.5) or poor. Words are
 * found in the text in their order.
 */
public class ResultHighlighter {
    public static SpannableStringBuilder highlight(Context context, SpannableStringBuilder text, EvaluationResult result) {
        // Both sides are lowercased with Locale.US so matching ignores case without
        // locale-specific rules.
        String lower = text.toString().toLowerCase(Locale.US);
        // The search resumes after the previous match, so repeated words map to successive
        // occurrences: in "the cat saw the dog" the two "the" entries match at 0 and 12.
        int from = 0;
        for (EvaluationResult.Word word : result.words) {
            int start = lower.indexOf(word.text.toLowerCase(Locale.US), from);
            // A word that is not found gets no span and leaves from unchanged.
            if (start < 0) continue;
            int end = start + word.text.length();
            // Example: 4.0 is good, 3.0 is fair, 2.4 is poor.
            int color = word.score >= 4 ? R.color.evaluation_good : word.score >= 2.5f ? R.color.evaluation_fair : R.color.evaluation_poor;
            text.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = end;
        }
        return text;
    }
}
