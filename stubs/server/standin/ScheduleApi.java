/*
 * Part of the stand-in backend (see StandInServer): the timetable and course-note endpoints of api.campusapp.example.
 * course/table answers a student's timetable ({"course":[7 days][5 slots] -> null | [{id,name,teacher,place,time,score}]})
 * from data/courses.tsv (academic-office courses, id "0") plus the custom courses added through course/add|edit and
 * removed through course/delete, kept in memory per student. note/my|list|publish|delete|vote keep the notes of each
 * course (name + teacher) in memory: one note per author and course, votes counted per voter.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class ScheduleApi {
    private static final String HOST = AccountApi.HOST;
    /** Custom courses, student number -> rows shaped like courses.tsv plus "id". */
    private static final Map<String, List<Map<String, String>>> CUSTOM = new ConcurrentHashMap<String, List<Map<String, String>>>();
    private static final AtomicInteger NEXT_COURSE_ID = new AtomicInteger(1001);
    private static final List<Note> NOTES = new ArrayList<Note>();
    private static final AtomicInteger NEXT_NOTE_ID = new AtomicInteger(1);
    private static final int NOTE_PAGE_SIZE = 10;

    private ScheduleApi() {
    }

    static void register() {
        StandInServer.route(HOST + "/course/table", ScheduleApi::table);
        StandInServer.route(HOST + "/course/add", ScheduleApi::save);
        StandInServer.route(HOST + "/course/edit", ScheduleApi::save);
        StandInServer.route(HOST + "/course/delete", ScheduleApi::delete);
        StandInServer.route(HOST + "/note/my", ScheduleApi::myNote);
        StandInServer.route(HOST + "/note/list", ScheduleApi::listNotes);
        StandInServer.route(HOST + "/note/publish", ScheduleApi::publishNote);
        StandInServer.route(HOST + "/note/delete", ScheduleApi::deleteNote);
        StandInServer.route(HOST + "/note/vote", ScheduleApi::vote);
    }

    /** The student named by sno, if the request's pwd (when it sends one) is the academic-office password; else null. */
    private static Map<String, String> account(StandInServer.Request request) throws IOException {
        Map<String, String> student = AccountApi.student("sno", request.param("sno"));
        if (student == null || (request.params.containsKey("pwd") && !student.get("pwd").equals(request.param("pwd")))) {
            return null;
        }
        return student;
    }

    private static List<Map<String, String>> custom(String sno) {
        return CUSTOM.computeIfAbsent(sno, key -> new ArrayList<Map<String, String>>());
    }

    private static StandInServer.Reply courseMsg(String msg) {
        return StandInServer.Reply.json("{\"status\":200,\"msg\":" + StandInServer.quote(msg) + "}");
    }

    private static StandInServer.Reply table(StandInServer.Request request) throws IOException {
        Map<String, String> student = account(request);
        if (student == null || !request.params.containsKey("pwd")) {
            return StandInServer.ok("{\"type\":false,\"msg\":\"SNO_OR_PWD_WRONG\"}");
        }
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Map<String, String> row : StandInServer.table("courses.tsv")) {
            if (row.get("sno").equals(student.get("sno"))) {
                row.put("id", "0");
                rows.add(row);
            }
        }
        List<Map<String, String>> custom = custom(student.get("sno"));
        synchronized (custom) {
            rows.addAll(custom);
        }
        StringBuilder json = new StringBuilder("{\"type\":true,\"course\":[");
        for (int day = 0; day < 7; day++) {
            json.append(day == 0 ? "[" : ",[");
            for (int slot = 0; slot < 5; slot++) {
                List<String> cell = new ArrayList<String>();
                for (Map<String, String> row : rows) {
                    if (row.get("day").equals(String.valueOf(day)) && row.get("slot").equals(String.valueOf(slot))) {
                        StringBuilder course = new StringBuilder();
                        for (String key : new String[]{"id", "name", "teacher", "place", "time", "score"}) {
                            course.append(course.length() == 0 ? "{" : ",").append(StandInServer.quote(key)).append(':')
                                    .append(StandInServer.quote(row.get(key)));
                        }
                        cell.add(course.append('}').toString());
                    }
                }
                json.append(slot == 0 ? "" : ",").append(cell.isEmpty() ? "null" : "[" + String.join(",", cell) + "]");
            }
            json.append(']');
        }
        return StandInServer.ok(json.append("]}").toString());
    }

    /**
     * Adds a custom course, or replaces the student's custom course named by a non-zero id. Two forms come in: the
     * week-view form (time "第01-16单周", day and no from 0) and the newer one (week_start, week_end, week_odd "单"|"双"|"",
     * classroom, point, day and section from 1).
     */
    private static StandInServer.Reply save(StandInServer.Request request) throws IOException {
        Map<String, String> student = account(request);
        if (student == null) {
            return courseMsg("SNO_OR_PWD_WRONG");
        }
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("name", request.param("name").trim());
        row.put("teacher", request.param("teacher"));
        try {
            if (request.params.containsKey("week_start")) {
                int start = Integer.parseInt(request.param("week_start"));
                int end = Integer.parseInt(request.param("week_end"));
                if (start < 1 || end < start) {
                    return courseMsg("wrong param");
                }
                row.put("time", String.format("第%02d-%02d%s周", start, end, request.param("week_odd")));
                row.put("place", request.param("classroom"));
                row.put("score", request.param("point"));
                row.put("day", String.valueOf(Integer.parseInt(request.param("day")) - 1));
                row.put("slot", String.valueOf(Integer.parseInt(request.param("section")) - 1));
            } else {
                if (!request.param("time").matches("第?\\d+-\\d+[单双]?周")) {
                    return courseMsg("wrong param");
                }
                row.put("time", request.param("time"));
                row.put("place", request.param("place"));
                row.put("score", request.param("score"));
                row.put("day", String.valueOf(Integer.parseInt(request.param("day"))));
                row.put("slot", String.valueOf(Integer.parseInt(request.param("no"))));
            }
        } catch (NumberFormatException e) {
            return courseMsg("wrong param");
        }
        int day = Integer.parseInt(row.get("day"));
        int slot = Integer.parseInt(row.get("slot"));
        if (row.get("name").isEmpty() || day < 0 || day > 6 || slot < 0 || slot > 4) {
            return courseMsg("wrong param");
        }
        String id = request.param("id");
        List<Map<String, String>> custom = custom(student.get("sno"));
        synchronized (custom) {
            if (id.isEmpty() || id.equals("0")) {
                row.put("id", String.valueOf(NEXT_COURSE_ID.getAndIncrement()));
                custom.add(row);
                return courseMsg("success");
            }
            for (int i = 0; i < custom.size(); i++) {
                if (custom.get(i).get("id").equals(id)) {
                    row.put("id", id);
                    custom.set(i, row);
                    return courseMsg("success");
                }
            }
        }
        return courseMsg("NO_SUCH_COURSE");
    }

    private static StandInServer.Reply delete(StandInServer.Request request) throws IOException {
        Map<String, String> student = account(request);
        if (student == null) {
            return courseMsg("SNO_OR_PWD_WRONG");
        }
        List<Map<String, String>> custom = custom(student.get("sno"));
        synchronized (custom) {
            for (Map<String, String> row : custom) {
                if (row.get("id").equals(request.param("id"))) {
                    custom.remove(row);
                    return courseMsg("success");
                }
            }
        }
        return courseMsg("NO_SUCH_COURSE");
    }

    /** One author's note on one course. */
    private static final class Note {
        final int id;
        final String course;
        final String cardNo;
        final String content;
        final long time;
        final long endTime;
        final Set<String> likes = new LinkedHashSet<String>();
        final Set<String> dislikes = new LinkedHashSet<String>();

        Note(String course, String cardNo, String content, long endTime) {
            this.id = NEXT_NOTE_ID.getAndIncrement();
            this.course = course;
            this.cardNo = cardNo;
            this.content = content;
            this.time = System.currentTimeMillis() / 1000;
            this.endTime = endTime;
        }

        boolean isLive() {
            return endTime == 0 || endTime > System.currentTimeMillis() / 1000;
        }

        String mine() {
            return "{\"id\":\"" + id + "\",\"content\":" + StandInServer.quote(content) + ",\"end_time\":" + endTime + "}";
        }

        String listed(String viewer) throws IOException {
            Map<String, String> author = AccountApi.student("cardno", cardNo);
            return "{\"id\":\"" + id + "\",\"content\":" + StandInServer.quote(content) + ",\"time\":" + time
                    + ",\"author\":{\"username\":" + StandInServer.quote(author == null ? cardNo : author.get("nickName"))
                    + ",\"avatar\":\"\"},\"votes\":{\"like\":" + likes.size() + ",\"dislike\":" + dislikes.size()
                    + ",\"liked\":" + likes.contains(viewer) + ",\"disliked\":" + dislikes.contains(viewer) + "}}";
        }
    }

    private static StandInServer.Reply note(int code, String msg, String data) {
        return StandInServer.Reply.json("{\"code\":" + code + ",\"msg\":" + StandInServer.quote(msg) + ",\"data\":" + data + "}");
    }

    /** The card number of a known campus card holder, else null. */
    private static String card(StandInServer.Request request) throws IOException {
        return AccountApi.student("cardno", request.param("card_no")) == null ? null : request.param("card_no");
    }

    /** Notes belong to a course by its name and teacher, whichever of its slots the request names. */
    private static String courseKey(StandInServer.Request request) {
        return request.param("course_name") + "\t" + request.param("teacher");
    }

    private static Note myNoteOn(String course, String cardNo) {
        for (Note note : NOTES) {
            if (note.course.equals(course) && note.cardNo.equals(cardNo) && note.isLive()) {
                return note;
            }
        }
        return null;
    }

    private static StandInServer.Reply myNote(StandInServer.Request request) throws IOException {
        String cardNo = card(request);
        if (cardNo == null) {
            return note(1, "用户不存在", "null");
        }
        synchronized (NOTES) {
            Note mine = myNoteOn(courseKey(request), cardNo);
            return note(0, "", mine == null ? "null" : mine.mine());
        }
    }

    /** A page of the course's live notes, newest first, after the note named by cursor (the first page has none). */
    private static StandInServer.Reply listNotes(StandInServer.Request request) throws IOException {
        String cardNo = card(request);
        if (cardNo == null) {
            return note(1, "用户不存在", "null");
        }
        String course = courseKey(request);
        String cursor = request.param("cursor");
        List<String> page = new ArrayList<String>();
        synchronized (NOTES) {
            boolean started = cursor.isEmpty();
            for (int i = NOTES.size() - 1; i >= 0 && page.size() < NOTE_PAGE_SIZE; i--) {
                Note note = NOTES.get(i);
                if (note.course.equals(course) && note.isLive()) {
                    if (started) {
                        page.add(note.listed(cardNo));
                    }
                    started |= String.valueOf(note.id).equals(cursor);
                }
            }
        }
        return note(0, "", "[" + String.join(",", page) + "]");
    }

    /** Publishes the author's note on the course, replacing the one they had. */
    private static StandInServer.Reply publishNote(StandInServer.Request request) throws IOException {
        String cardNo = card(request);
        if (cardNo == null) {
            return note(1, "用户不存在", "null");
        }
        if (request.param("content").trim().isEmpty()) {
            return note(2, "笔记内容不能为空", "null");
        }
        long endTime;
        try {
            endTime = Long.parseLong(request.param("end_time"));
        } catch (NumberFormatException e) {
            return note(2, "失效时间有误", "null");
        }
        if (endTime != 0 && endTime <= System.currentTimeMillis() / 1000) {
            return note(2, "失效时间已过", "null");
        }
        synchronized (NOTES) {
            NOTES.remove(myNoteOn(courseKey(request), cardNo));
            Note note = new Note(courseKey(request), cardNo, request.param("content"), endTime);
            NOTES.add(note);
            return note(0, "", note.mine());
        }
    }

    private static Note noteById(String id) {
        for (Note note : NOTES) {
            if (String.valueOf(note.id).equals(id)) {
                return note;
            }
        }
        return null;
    }

    private static StandInServer.Reply deleteNote(StandInServer.Request request) throws IOException {
        String cardNo = card(request);
        synchronized (NOTES) {
            Note note = noteById(request.param("note_id"));
            if (note == null || !note.cardNo.equals(cardNo)) {
                return note(3, "笔记不存在", "null");
            }
            NOTES.remove(note);
        }
        return note(0, "", "null");
    }

    /** A like or a dislike: each voter holds at most one of the two on a note. */
    private static StandInServer.Reply vote(StandInServer.Request request) throws IOException {
        String cardNo = card(request);
        if (cardNo == null) {
            return note(1, "用户不存在", "null");
        }
        boolean like = request.param("type").equals("like");
        if (!like && !request.param("type").equals("dislike")) {
            return note(2, "参数有误", "null");
        }
        synchronized (NOTES) {
            Note note = noteById(request.param("note_id"));
            if (note == null) {
                return note(3, "笔记不存在", "null");
            }
            (like ? note.dislikes : note.likes).remove(cardNo);
            (like ? note.likes : note.dislikes).add(cardNo);
        }
        return note(0, "", "null");
    }
}
