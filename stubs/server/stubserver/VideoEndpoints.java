// Stand-in for the petition server: video booking, the room lookup, and the video service sign-in (part of StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.answer;

class VideoEndpoints {

    static void register(StubServer server) {
        // The open places (placeState "1") with their organisation.
        server.register("/place/getPlaces", r -> {
            List<Map<String, Object>> places = new ArrayList<>();
            for (JsonElement element : server.data.getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                if ("1".equals(place.get("placeState").getAsString())) {
                    places.add(row(place, "placeId", "placeName", "orgId", "orgName"));
                }
            }
            return answer("200", "成功", places);
        });
        // The slots of one place; each carries the bookable span from today to the latest bookable date.
        server.register("/place/getPlaceTimes", r -> {
            JsonObject place = place(server, r.param("placeId"));
            if (place == null) {
                return answer("201", "预约场所不存在", new JsonArray());
            }
            LocalDate today = LocalDate.now();
            List<Map<String, Object>> slots = new ArrayList<>();
            for (JsonElement element : place.getAsJsonArray("placeTimes")) {
                Map<String, Object> slot = row(place, "placeId", "placeName", "orgId", "orgName");
                slot.put("placeTimeId", element.getAsJsonObject().get("placeTimeId").getAsString());
                slot.put("placeTimes", element.getAsJsonObject().get("placeTimes").getAsString());
                slot.put("startTime", today + " 00:00:00");
                slot.put("endTime", latestDate(server) + " 23:59:59");
                slots.add(slot);
            }
            return answer("200", "成功", slots);
        });
        // The person's complaints that are not handled yet (dataFlag "0" or "1").
        server.register("/complain/getUnhandledComplaint", r -> {
            List<Map<String, Object>> found = new ArrayList<>();
            synchronized (server.data) {
                for (JsonElement element : server.data.getAsJsonArray("complaints")) {
                    JsonObject complaint = element.getAsJsonObject();
                    String flag = complaint.get("dataFlag").getAsString();
                    if (complaint.get("idnumber").getAsString().equals(r.param("idNumber"))
                            && complaint.get("complaintPerson").getAsString().equals(r.param("complaintPerson"))
                            && (flag.equals("0") || flag.equals("1"))) {
                        found.add(row(complaint, "complaintContent", "complaintId", "dataFlag", "phone"));
                    }
                }
            }
            return answer("200", "成功", found);
        });
        server.register("/complain/submitComplaint", r -> submit(server, r));
        server.register("/xylink/getAddressBook", r -> room(server, r.param("phone"), r.param("idNumber")));
        // The video service's sign-in: any account gets a number (the same one on every sign-in); an empty one is refused.
        server.register("/api/login", r -> {
            String account = r.param("externalUserId");
            if (account == null || account.isEmpty()) {
                throw new SecurityException("no account");
            }
            synchronized (server.data) {
                JsonObject accounts = server.data.getAsJsonObject("videoAccounts");
                if (!accounts.has(account)) {
                    int n = accounts.size() + 1;
                    JsonObject signIn = new JsonObject();
                    signIn.addProperty("callNumber", String.valueOf(800000 + n));
                    signIn.addProperty("deviceId", n);
                    signIn.addProperty("deviceUri", "device/" + n);
                    signIn.addProperty("tenantId", 1);
                    accounts.add(account, signIn);
                }
                return accounts.get(account);
            }
        });
    }

    /**
     * A booking: the captcha (used once), the required fields, a known slot and a date in the bookable span; then
     * the complaint (the refilled one, or a new one) and the booking are stored. Answers the receipt number.
     */
    private static Map<String, Object> submit(StubServer server, StubServer.Request r) {
        String captcha = server.captchaCode;
        server.captchaCode = null;
        if (captcha == null || !captcha.equals(r.param("verificationCode"))) {
            return answer("201", "验证码错误", null);
        }
        for (String field : new String[]{"idNumber", "complaintPerson", "phone", "complaintContent", "placeTimeId", "appointmentDate"}) {
            if (r.param(field) == null || r.param(field).isEmpty()) {
                return answer("201", "预约信息不完整", null);
            }
        }
        synchronized (server.data) {
            JsonObject place = null;
            String slot = null;
            for (JsonElement element : server.data.getAsJsonArray("places")) {
                for (JsonElement time : element.getAsJsonObject().getAsJsonArray("placeTimes")) {
                    if (time.getAsJsonObject().get("placeTimeId").getAsString().equals(r.param("placeTimeId"))) {
                        place = element.getAsJsonObject();
                        slot = time.getAsJsonObject().get("placeTimes").getAsString();
                    }
                }
            }
            if (place == null) {
                return answer("201", "预约时间不存在", null);
            }
            LocalDate date = LocalDate.parse(r.param("appointmentDate"));
            if (date.isBefore(LocalDate.now()) || date.isAfter(latestDate(server))) {
                return answer("201", "预约日期不在可预约范围内", null);
            }
            JsonArray complaints = server.data.getAsJsonArray("complaints");
            JsonObject complaint = null;
            for (JsonElement element : complaints) {
                if (element.getAsJsonObject().get("complaintId").getAsString().equals(r.param("complaintId"))) {
                    complaint = element.getAsJsonObject();
                }
            }
            if (complaint == null) {
                complaint = new JsonObject();
                complaint.addProperty("complaintId", "C" + (complaints.size() + 1));
                complaint.addProperty("receiptNum", String.format("HB%d%04d", date.getYear(), complaints.size() + 1));
                complaint.addProperty("dataFlag", "0");
                complaint.addProperty("acceptRemind", "0");
                complaint.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                complaint.add("consultations", new JsonArray());
                complaints.add(complaint);
            }
            for (String field : new String[]{"complaintPerson", "sex", "address", "email", "phone", "orgId", "complaintType", "complaintContent"}) {
                complaint.addProperty(field, r.param(field));
            }
            complaint.addProperty("idnumber", r.param("idNumber"));
            JsonObject booking = new JsonObject();
            booking.addProperty("phone", r.param("phone"));
            booking.addProperty("idNumber", r.param("idNumber"));
            booking.addProperty("complaintId", complaint.get("complaintId").getAsString());
            booking.addProperty("placeId", place.get("placeId").getAsString());
            booking.addProperty("appointmentDate", date.toString());
            booking.addProperty("appointmentTime", slot);
            server.data.getAsJsonArray("bookings").add(booking);
            return answer("200", "预约成功", complaint.get("receiptNum").getAsString());
        }
    }

    /**
     * The room of the latest booking of this phone and ID number: "201" without a booking; a booking gets the
     * first room that no other booking holds at its date and time, or "202" when every room is taken.
     */
    private static Map<String, Object> room(StubServer server, String phone, String idNumber) {
        synchronized (server.data) {
            JsonObject booking = null;
            JsonArray bookings = server.data.getAsJsonArray("bookings");
            for (JsonElement element : bookings) {
                JsonObject b = element.getAsJsonObject();
                if (b.get("phone").getAsString().equals(phone) && b.get("idNumber").getAsString().equals(idNumber)) {
                    booking = b;
                }
            }
            if (booking == null) {
                return userCenter("201", "暂无预约信息", null, phone, idNumber);
            }
            if (!booking.has("roomNumber")) {
                List<String> taken = new ArrayList<>();
                for (JsonElement element : bookings) {
                    JsonObject b = element.getAsJsonObject();
                    if (b.has("roomNumber") && b.get("appointmentDate").equals(booking.get("appointmentDate"))
                            && b.get("appointmentTime").equals(booking.get("appointmentTime"))) {
                        taken.add(b.get("roomNumber").getAsString());
                    }
                }
                for (JsonElement room : server.data.getAsJsonArray("rooms")) {
                    if (!booking.has("roomNumber") && !taken.contains(room.getAsString())) {
                        booking.addProperty("roomNumber", room.getAsString());
                    }
                }
                if (!booking.has("roomNumber")) {
                    return userCenter("202", "会议室暂无空缺", null, phone, idNumber);
                }
            }
            return userCenter("200", "成功", booking.get("roomNumber").getAsString(), phone, idNumber);
        }
    }

    private static Map<String, Object> userCenter(String code, String msg, String roomNumber, String phone, String idNumber) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("success", String.valueOf(code.equals("200")));
        map.put("roomNUmber", roomNumber);
        map.put("phone", phone);
        map.put("IdNumber", idNumber);
        return map;
    }

    private static LocalDate latestDate(StubServer server) {
        return LocalDate.now().plusDays(server.data.get("latestBookableDays").getAsInt());
    }

    private static JsonObject place(StubServer server, String placeId) {
        for (JsonElement element : server.data.getAsJsonArray("places")) {
            if (element.getAsJsonObject().get("placeId").getAsString().equals(placeId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The named fields of a record (those it has). */
    private static Map<String, Object> row(JsonObject record, String... fields) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String field : fields) {
            if (record.has(field)) {
                row.put(field, record.get(field).getAsString());
            }
        }
        return row;
    }
}
