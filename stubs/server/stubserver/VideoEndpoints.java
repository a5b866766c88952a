// Stand-in for the petition server: video booking, the room lookup, and the video service sign-in (part of StubServer).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.answer;

class VideoEndpoints {

    static void register(StubServer server) {
        // The places and the slots of one place, as the complaint screen gets them.
        server.register("/place/getPlaces", r -> ComplaintEndpoints.places(server));
        server.register("/place/getPlaceTimes", r -> ComplaintEndpoints.slots(server, r.param("placeId")));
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
     * A booking: the captcha, the required fields, a known slot and a date in the bookable span; then the
     * complaint (the refilled one, or a new one) and the booking are stored. Answers the receipt number.
     */
    private static Map<String, Object> submit(StubServer server, StubServer.Request r) {
        Map<String, Object> refusal = ComplaintEndpoints.refusal(server, r, "预约信息不完整",
                "idNumber", "complaintPerson", "phone", "complaintContent", "placeTimeId", "appointmentDate");
        if (refusal != null) {
            return refusal;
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
            if (date.isBefore(LocalDate.now()) || date.isAfter(ComplaintEndpoints.latestDate(server))) {
                return answer("201", "预约日期不在可预约范围内", null);
            }
            JsonObject complaint = PetitionEndpoints.complaint(server, r.param("complaintId"));
            if (complaint == null) {
                complaint = ComplaintEndpoints.newComplaint(server);
                complaint.addProperty("acceptRemind", "0");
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
                return userCenter("201", "暂无预约信息", null);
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
                    return userCenter("202", "会议室暂无空缺", null);
                }
            }
            return userCenter("200", "成功", booking.get("roomNumber").getAsString());
        }
    }

    private static Map<String, Object> userCenter(String code, String msg, String roomNumber) {
        Map<String, Object> map = answer(code, msg, null);
        map.put("roomNUmber", roomNumber);
        return map;
    }

    /** The named fields of a record (those it has). */
    static Map<String, Object> row(JsonObject record, String... fields) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String field : fields) {
            if (record.has(field)) {
                row.put(field, record.get(field).getAsString());
            }
        }
        return row;
    }
}
