// Stand-in for the petition server: news, replies, query, result, consultation, evaluation, regions (part of StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static stubserver.StubServer.answer;

class PetitionEndpoints {

    /** The fields of a complaint that the query answers (MainComplaint.data). */
    private static final String[] QUERY_FIELDS = {"acceptRemind", "complaintContent", "complaintId", "complaintResult",
            "createTime", "dataFlag", "evaluateType", "happenAddressA", "happenAddressB", "happenAddressC",
            "happenAddressD", "phone", "receiptNum"};

    static void register(StubServer server) {
        list(server, "/news/getLawList", "news", "law");
        list(server, "/news/getPublicAffairsList", "news", "publicAffairs");
        list(server, "/news/getComplainListGuide", "news", "guide");
        list(server, "/reply/getPublicCaseInfo", "replies", "publicCase");
        list(server, "/reply/getReplyExhibition", "replies", "exhibition");

        server.register("/news/getNewsInfoById", r -> {
            JsonObject news = find(server, "news", "newsId", r.param("newsId"));
            return news == null ? answer("201", "该信息不存在", null) : answer("200", "成功", news);
        });
        server.register("/reply/getReplyInfo", r -> {
            JsonObject reply = find(server, "replies", "replyOpenId", r.param("replyOpenId"));
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("code", reply == null ? "201" : "200");
            map.put("msg", reply);
            return map;
        });
        // The attachments that the news point at, served as their bytes.
        for (Map.Entry<String, JsonElement> kind : server.data.getAsJsonObject("news").entrySet()) {
            for (JsonElement seed : kind.getValue().getAsJsonArray()) {
                JsonObject news = seed.getAsJsonObject();
                if (news.has("file")) {
                    byte[] bytes = (news.get("newsTitle").getAsString() + "\n" + news.get("newsContent").getAsString())
                            .getBytes(StandardCharsets.UTF_8);
                    server.register("/files/" + news.get("file").getAsString(), r -> bytes);
                }
            }
        }

        server.register("/complain/selectComplain", r -> query(server, r.param("receiptNum"), null));
        server.register("/complain/selectComplainByPassword", r -> query(server, r.param("receiptNum"), r.param("password")));
        server.register("/complain/updateAcceptRemind", r -> remind(server, r.param("complaintId"), "1"));
        server.register("/complain/cancelAcceptRemind", r -> remind(server, r.param("complaintId"), "0"));

        onComplaint(server, "/complain/getComplainConsultResult",
                (complaint, r) -> answer("200", "成功", complaint.getAsJsonArray("consultations")));
        onComplaint(server, "/complain/complainConsult", (complaint, r) -> {
            JsonObject consultation = new JsonObject();
            consultation.addProperty("consultationContent", r.param("content"));
            consultation.addProperty("consultationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            complaint.getAsJsonArray("consultations").add(consultation);
            return answer("200", "咨询成功", null);
        });
        onComplaint(server, "/complain/complainEvaluate", (complaint, r) -> {
            complaint.addProperty("evaluateType", r.param("evaluateType"));
            complaint.addProperty("evaluateContent", r.param("evaluateContent"));
            return answer("200", "评价成功", null);
        });

        server.register("/area/getAdministrativeDivision", r -> {
            JsonElement children = server.data.getAsJsonObject("regions").get(r.param("parentId"));
            return answer("200", "成功", children == null ? new JsonArray() : children);
        });
    }

    /** An endpoint on the complaint that complaintId names (under data's lock); "201" when there is none. */
    private static void onComplaint(StubServer server, String path, BiFunction<JsonObject, StubServer.Request, Object> action) {
        server.register(path, r -> {
            synchronized (server.data) {
                JsonObject complaint = complaint(server, r.param("complaintId"));
                return complaint == null ? answer("201", "信访件不存在", null) : action.apply(complaint, r);
            }
        });
    }

    /** A list endpoint over one kind of news or replies: rows whose title holds the search text, one page of them. */
    private static void list(StubServer server, String path, String group, String kind) {
        String titleKey = group.equals("news") ? "newsTitle" : "replyOpenTitle";
        server.register(path, r -> {
            String search = r.param("search") == null ? "" : r.param("search");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject row : rows(server, group, kind)) {
                if (row.get(titleKey).getAsString().contains(search)) {
                    found.add(row);
                }
            }
            int pageNo = Integer.parseInt(r.param("pageNo"));
            int pageSize = Integer.parseInt(r.param("pageSize"));
            int from = Math.min((pageNo - 1) * pageSize, found.size());
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("total", found.size());
            page.put("rows", found.subList(from, Math.min(from + pageSize, found.size())));
            return answer("200", "成功", page);
        });
    }

    /**
     * The rows of one kind: each seed row stands for "copies" rows, numbered in their id ("law1-2") and,
     * when there are several, in their title ("信访工作条例解读（2）"); a seed's "file" becomes its fileUrl here.
     */
    private static List<JsonObject> rows(StubServer server, String group, String kind) {
        String idKey = group.equals("news") ? "newsId" : "replyOpenId";
        String titleKey = group.equals("news") ? "newsTitle" : "replyOpenTitle";
        List<JsonObject> rows = new ArrayList<>();
        synchronized (server.data) {
            for (JsonElement element : server.data.getAsJsonObject(group).getAsJsonArray(kind)) {
                JsonObject seed = element.getAsJsonObject();
                int copies = seed.has("copies") ? seed.get("copies").getAsInt() : 1;
                for (int n = 1; n <= copies; n++) {
                    JsonObject row = seed.deepCopy();
                    row.remove("copies");
                    row.remove("file");
                    row.addProperty(idKey, seed.get(idKey).getAsString() + "-" + n);
                    if (copies > 1) {
                        row.addProperty(titleKey, seed.get(titleKey).getAsString() + "（" + n + "）");
                    }
                    if (seed.has("file")) {
                        row.addProperty("fileUrl", server.url() + "files/" + seed.get("file").getAsString());
                    }
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The row of any kind in the group with this id, or null. */
    private static JsonObject find(StubServer server, String group, String idKey, String id) {
        for (String kind : server.data.getAsJsonObject(group).keySet()) {
            for (JsonObject row : rows(server, group, kind)) {
                if (row.get(idKey).getAsString().equals(id)) {
                    return row;
                }
            }
        }
        return null;
    }

    static JsonObject complaint(StubServer server, String complaintId) {
        for (JsonElement element : server.data.getAsJsonArray("complaints")) {
            if (element.getAsJsonObject().get("complaintId").getAsString().equals(complaintId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A complaint by receipt number (and password, when one is given): "200" with it, "201" with the reason
     * when there is none, "800" when the number is on record more than once (the lookup of one record fails).
     */
    private static Map<String, Object> query(StubServer server, String receiptNum, String password) {
        synchronized (server.data) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : server.data.getAsJsonArray("complaints")) {
                if (element.getAsJsonObject().get("receiptNum").getAsString().equals(receiptNum)) {
                    found.add(element.getAsJsonObject());
                }
            }
            if (found.isEmpty()) {
                return answer("201", "回执号不存在，请核对后重新输入", null);
            }
            if (found.size() > 1) {
                return answer("800", "数据库异常", null);
            }
            JsonObject complaint = found.get(0);
            if (password != null && !password.equals(complaint.get("password").getAsString())) {
                return answer("201", "查询密码错误", null);
            }
            JsonObject data = new JsonObject();
            for (String field : QUERY_FIELDS) {
                if (complaint.has(field)) {
                    data.add(field, complaint.get(field));
                }
            }
            data.add("idcard", complaint.get("idnumber"));
            return answer("200", "查询成功", data);
        }
    }

    /** Switches a complaint's e-mail reminder and answers its e-mail (absent, read as null, when it has none or an empty one). */
    private static Map<String, Object> remind(StubServer server, String complaintId, String acceptRemind) {
        synchronized (server.data) {
            Map<String, Object> map = new LinkedHashMap<>();
            JsonObject complaint = complaint(server, complaintId);
            if (complaint != null) {
                complaint.addProperty("acceptRemind", acceptRemind);
                if (complaint.has("email") && !complaint.get("email").getAsString().isEmpty()) {
                    map.put("email", complaint.get("email").getAsString());
                }
            }
            return map;
        }
    }
}
