/*
 * Holds one practiced sentence's text, translation, index, score and raw evaluation result.
 * getColorfulResult parses that result once, highlights spanbuilder with it, caches the span and
 * rewrites score from it. reset drops both the result and the cached span.
 */
package com.altatro.ting.io.model;

import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.altatro.dict.util.JniApi;
import com.altatro.ting.recording.evaluation.EvaluationResult;
import com.altatro.ting.recording.evaluation.parser.EvaluationParser;
import com.altatro.ting.recording.evaluation.render.ResultHighlighter;

public class RecordingModel {
    /**
     * The Cursor constructor reads positions 1 to 3, so queries must keep this column order;
     * article_id at position 0 is not read.
     */
    public static final String[] PROJECTION = new String[] {
            "article_id",
            "sentence_index",
            "evaluation_score",
            "evaluation_result",
    };

    public String text, translation;
    public int index, score;

    public SpannableStringBuilder spanbuilder;
    private SpannableStringBuilder _colorfulResult;
    public String evaluation_result;

    public void reset() {
        evaluation_result = null;
        _colorfulResult = null;
    }

    public SpannableStringBuilder getColorfulResult() {
        if (_colorfulResult != null)
            return _colorfulResult;

        if (TextUtils.isEmpty(evaluation_result))
            return null;

        EvaluationParser parser = new EvaluationParser();

        try {
            // When parsing throws or yields null, nothing is cached, so the next call parses
            // again.
            EvaluationResult result = parser.parse(evaluation_result);
            if (result != null) {
                _colorfulResult = ResultHighlighter.highlight(JniApi.appcontext, spanbuilder, result);
                // totalScore is scaled by 20 and truncated; for example, 4.5 gives 90.
                score = (int) (result.totalScore * 20);
            }
        } catch (Exception e) {
            // unparsable result: keep it uncolored
        }
        return _colorfulResult;
    }

    public RecordingModel() { }

    public RecordingModel(String sentence, String sentenceTranslation, int evaluationScore) {
        text = sentence;
        translation = sentenceTranslation;
        score = evaluationScore;
    }

    public RecordingModel(Cursor cursor) {
        index = cursor.getInt(1);
        score = cursor.getInt(2);
        evaluation_result = cursor.getString(3);
    }

}
