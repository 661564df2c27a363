/*
 * Holds the result of a submitted exam as two doubles, score and avescore. The exam activities
 * read only score and cast it to int for the score dialog.
 */
package com.dj.djmshare.ui.test.bean;

import java.io.Serializable;

public class TestQuestionScoreData implements Serializable {
    private double score;
    /**
     * Can be set and read here, but no shown code reads it.
     */
    private double avescore;

    public TestQuestionScoreData(double score, double avescore) {
        this.score = score;
        this.avescore = avescore;
    }

    public double getAvescore() {
        return avescore;
    }

    public double getScore() {
        return score;
    }

    public void setAvescore(double avescore) {
        this.avescore = avescore;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
