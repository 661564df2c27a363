/*
 * Holds one exam question: its number, text, a supplement string and its four choices A to D in
 * the inner Option class. Instances arrive serialized in the "datas" intent extra, and each
 * becomes one TheoryTestFragment in the exam screens. Everything is mutable through setters, and
 * toString prints the fields under the label "Item".
 */
package com.dj.djmshare.ui.test.bean;

import java.io.Serializable;

public class TestQuestionData implements Serializable {
    private String supplement;
    /**
     * Stored separately from the list position. The activities number answers by position plus
     * one, not by this field.
     */
    private int number;
    private String question;
    private Option options;

    public TestQuestionData(String supplement, int number, String question, Option options) {
        this.supplement = supplement;
        this.number = number;
        this.question = question;
        // The given options are stored as passed; setOptions may replace them later.
        this.options = options;
    }

    public int getNumber() {
        return number;
    }

    public Option getOptions() {
        return options;
    }

    public String getQuestion() {
        return question;
    }

    public String getSupplement() {
        return supplement;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOptions(Option options) {
        this.options = options;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setSupplement(String supplement) {
        this.supplement = supplement;
    }

    @Override
    public String toString() {
        return "Item{" +
                "supplement='" + supplement + '\'' +
                ", number=" + number +
                ", question='" + question + '\'' +
                ", options=" + options +
                '}';
    }

    /**
     * Option is an inner, non-static class, so each instance holds a hidden reference to its
     * TestQuestionData. Creating one needs an outer instance (question.new Option(...)), and
     * serializing an Option also serializes that enclosing question.
     */
    public class Option implements Serializable {
        /**
         * Holds one text per choice, named A to D to match the four constructor arguments in
         * order.
         */
        private String A;
        private String B;
        private String C;
        private String D;

        public Option(String optionA, String optionB, String optionC, String optionD) {
            this.A = optionA;
            this.B = optionB;
            this.C = optionC;
            this.D = optionD;
        }

        public String getA() {
            return A;
        }

        public String getB() {
            return B;
        }

        public String getC() {
            return C;
        }

        public String getD() {
            return D;
        }

        public void setA(String optionA) {
            this.A = optionA;
        }

        public void setB(String optionB) {
            this.B = optionB;
        }

        public void setC(String optionC) {
            this.C = optionC;
        }

        public void setD(String optionD) {
            this.D = optionD;
        }

        @Override
        public String toString() {
            return "Option{" +
                    "A='" + A + '\'' +
                    ", B='" + B + '\'' +
                    ", C='" + C + '\'' +
                    ", D='" + D + '\'' +
                    '}';
        }
    }

}
