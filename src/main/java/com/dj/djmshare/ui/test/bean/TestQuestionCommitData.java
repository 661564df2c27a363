/*
 * Carries one exam submission: the opid, the code and the type, plus one map per question with
 * "number" and "answer". The activities fill opid from the "djm_uniquenumber" preference, code
 * from "device_code" and type with "理论". It is passed to submitAnswers.
 */
package com.dj.djmshare.ui.test.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TestQuestionCommitData implements Serializable {
    private String opid;
    private String code;
    private String type;
    private List<Map<String, String>> answerList;

    public TestQuestionCommitData(String opid, String code, String type, List<Map<String, String>> answerList) {
        this.opid = opid;
        this.code = code;
        this.type = type;
        // Stores the caller's list by reference, so later edits to that list also appear in this
        // object.
        this.answerList = answerList;
    }

    public List<Map<String, String>> getAnswerList() {
        return answerList;
    }

    public String getCode() {
        return code;
    }

    public String getOpid() {
        return opid;
    }

    public String getType() {
        return type;
    }

    public void setAnswerList(List<Map<String, String>> answerList) {
        this.answerList = answerList;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setOpid(String opid) {
        this.opid = opid;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "TestQuestionCommitData{" +
                "opid='" + opid + '\'' +
                ", code='" + code + '\'' +
                ", type='" + type + '\'' +
                ", answerList=" + answerList +
                '}';
    }
}
