// Stand-in for the company server's video and theory-test endpoints:
// device videos and their files, questions, scoring of submitted answers and test records,
// from the seed's "videos", "questions" and "examrecords" tables.
package com.dj.djmshare.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoTestHandler implements StandInServer.Part {

    static final int RECORD_PAGE = 14;

    @Override
    public void register(StandInServer server) {
        server.register("/Facility/getDeviceVideoByDeviceType", request -> StandInServer.ok(videos(server, request.param("deviceCode"))));
        server.register("/Facility/getAllDeviceVideo", request -> StandInServer.ok(videos(server, request.param("deviceCode"))));
        server.register("/vod/play.mp4", request -> videoFile(server.find("videos", "id", request.param("id"))));
        server.register("/Facility/getQuestions", request -> StandInServer.ok(questions(server, request.param("devicecode"))));
        server.register("/Facility/getScore", request -> score(server, request.json()));
        server.register("/Facility/getExamrecord", request -> records(server, request.param("code"), request.param("keyword"), Integer.parseInt(request.param("pagesize"))));
    }

    /** The videos of each device code in the comma-separated list. */
    private static List<JsonObject> videos(StandInServer server, String codes) {
        List<String> wanted = Arrays.asList(String.valueOf(codes).toUpperCase(Locale.ROOT).split(","));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject video : server.rows("videos")) {
            if (wanted.contains(video.get("code").getAsString().toUpperCase(Locale.ROOT))) {
                found.add(video);
            }
        }
        return found;
    }

    /** The video file: its name repeated to 64 KB. */
    private static Object videoFile(JsonObject video) {
        if (video == null) {
            throw new IllegalArgumentException("no such video");
        }
        // Although the path names an MP4 file, the body is plain text rather than MP4 video data,
        // so only the download itself and its size can be checked against it.
        StringBuilder body = new StringBuilder();
        while (body.length() < 64 * 1024) {
            body.append(video.get("videoname").getAsString()).append('\n');
        }
        return body.toString();
    }

    private static List<JsonObject> deviceQuestions(StandInServer server, String code) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject question : server.rows("questions")) {
            if (question.get("deviceType").getAsString().equalsIgnoreCase(String.valueOf(code))) {
                found.add(question);
            }
        }
        return found;
    }

    /** The device's questions without their answers. */
    private static List<JsonObject> questions(StandInServer server, String code) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject question : deviceQuestions(server, code)) {
            JsonObject copy = question.deepCopy();
            copy.remove("answer");
            shown.add(copy);
        }
        return shown;
    }

    /** Scores the answers (share of the device's questions answered right, out of 100) and keeps the record. */
    private static Object score(StandInServer server, JsonObject commit) {
        String code = commit.get("code").getAsString();
        List<JsonObject> questions = deviceQuestions(server, code);
        if (questions.isEmpty()) {
            return StandInServer.fail("no questions for " + code);
        }
        int right = 0;
        for (JsonElement given : commit.getAsJsonArray("answerList")) {
            String number = given.getAsJsonObject().get("number").getAsString();
            String answer = given.getAsJsonObject().get("answer").getAsString();
            for (JsonObject question : questions) {
                if (question.get("number").getAsString().equals(number) && question.get("answer").getAsString().equals(answer)) {
                    right++;
                }
            }
        }
        int score = right * 100 / questions.size();
        JsonObject record = new JsonObject();
        record.addProperty("opid", commit.get("opid").getAsString());
        record.addProperty("deviceid", code);
        record.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        record.addProperty("score", String.valueOf(score));
        record.addProperty("type", commit.get("type").getAsString());
        server.insert("examrecords", record);
        double total = 0;
        int count = 0;
        for (JsonObject row : server.rows("examrecords")) {
            if (row.get("deviceid").getAsString().equals(code)) {
                total += row.get("score").getAsDouble();
                count++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("score", score);
        data.addProperty("avescore", total / count);
        return StandInServer.ok(data);
    }

    /** One page (0-based) of the device's records, newest first, whose job number or time holds keyword. */
    private static Object records(StandInServer server, String code, String keyword, int page) {
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject row : server.rows("examrecords")) {
            if (row.get("deviceid").getAsString().equals(code) && (keyword == null
                    || row.get("opid").getAsString().contains(keyword) || row.get("time").getAsString().contains(keyword))) {
                matching.add(0, row);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = page * RECORD_PAGE; i < Math.min(matching.size(), (page + 1) * RECORD_PAGE); i++) {
            data.add(matching.get(i));
        }
        return StandInServer.ok(data);
    }
}
