/*
 * Turns stored JSON text into an EvaluationResult: total_score is required and throws
 * JSONException when absent, and each entry of the words array becomes one Word, in array order.
 */
package com.altatro.ting.recording.evaluation.parser;

import com.altatro.ting.recording.evaluation.EvaluationResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a stored evaluation result: {"total_score": 4.2, "words": [{"word": "...", "score": 3.5}, ...]}.
 */
public class EvaluationParser {
    public EvaluationResult parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        EvaluationResult result = new EvaluationResult();
        result.totalScore = (float) object.getDouble("total_score");
        // optJSONArray gives null when words is missing, so the loop adds nothing and the result
        // holds only the total.
        JSONArray words = object.optJSONArray("words");
        for (int i = 0; words != null && i < words.length(); i++) {
            EvaluationResult.Word word = new EvaluationResult.Word();
            word.text = words.getJSONObject(i).getString("word");
            word.score = (float) words.getJSONObject(i).getDouble("score");
            result.words.add(word);
        }
        return result;
    }
}
