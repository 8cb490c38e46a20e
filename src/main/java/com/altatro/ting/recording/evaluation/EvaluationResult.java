package com.altatro.ting.recording.evaluation;

import java.util.ArrayList;
import java.util.List;

/**
 * A pronunciation evaluation of one sentence: its overall score and each word's, from 0 to 5.
 */
public class EvaluationResult {
    public static class Word {
        public String text;
        public float score;
    }

    public float totalScore;
    public List<Word> words = new ArrayList<Word>();
}
