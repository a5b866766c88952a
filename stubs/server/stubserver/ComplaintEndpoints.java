// Stand-in for the petition server: filing a complaint (captcha, upload, OCR, places, submit) and the receipt list (part of StubServer).
// The captcha is a PNG of a random four-digit code drawn here with a small bitmap font; saveNewComplain checks it.
// The OCR service is a plain stand-in: it checks the token that getBaiduAccessToken/getBaiduToken handed out and
// answers, as words_result, the text lines in server.ocrLines whatever the image shows (a test sets them; when
// stubs/server/ocr-lines.txt is present, the server starts with its lines, one per line).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubserver.StubServer.answer;

class ComplaintEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Digits 0-9 in a 3x5 font: one octal digit per row, its three bits the pixels from left to right. */
    private static final int[] FONT = {075557, 026227, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717};
    private static final int SCALE = 5;

    static void register(StubServer server) throws IOException {
        Path lines = Paths.get("stubs/server/ocr-lines.txt");
        if (Files.exists(lines)) {
            server.ocrLines = Files.readAllLines(lines, StandardCharsets.UTF_8);
        }

        server.register("/verifyCode.jpg", r -> {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                code.append(RANDOM.nextInt(10));
            }
            server.captchaCode = code.toString();
            return png(code.toString());
        });

        server.register("/baidu/getBaiduAccessToken", r -> issueToken(server));
        server.register("/baidu/getBaiduToken", r -> issueToken(server));
        server.register("/ocr/general", r -> {
            synchronized (server.data) {
                if (r.param("access_token") == null
                        || !server.data.getAsJsonArray("ocrTokens").contains(new JsonPrimitive(r.param("access_token")))) {
                    JsonObject error = new JsonObject();
                    error.addProperty("error_code", 110);
                    error.addProperty("error_msg", "Access token invalid or no longer valid");
                    return error;
                }
            }
            JsonArray words = new JsonArray();
            for (String line : server.ocrLines) {
                JsonObject word = new JsonObject();
                word.addProperty("words", line);
                words.add(word);
            }
            // Baidu's general OCR answer also carries words_result_num and log_id beside
            // words_result; this stub answers words_result alone.
            JsonObject result = new JsonObject();
            result.add("words_result", words);
            return result;
        });

        server.register("/file/uploadAppFile", r -> {
            byte[] bytes = r.files.get("file");
            if (bytes == null || bytes.length == 0) {
                return answer("201", "上传文件为空", null);
            }
            synchronized (server.data) {
                JsonObject files = server.data.getAsJsonObject("uploadedFiles");
                String id = "F" + (files.size() + 1);
                JsonObject file = new JsonObject();
                file.addProperty("fileName", r.fileNames.get("file"));
                file.addProperty("content", Base64.getEncoder().encodeToString(bytes));
                files.add(id, file);
                return answer("200", "上传成功", id);
            }
        });

        server.register("/complain/saveNewComplain", r -> saveComplaint(server, r));

        // The places with their organisation, and the slots of one place (the booking screen asks the same).
        server.register("/place/selectComplainOrg", r -> places(server));
        server.register("/place/selectSubscribeRewrite", r -> slots(server, r.param("placeId")));

        server.register("/complain/selectComplainByPhone", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            synchronized (server.data) {
                for (JsonElement element : server.data.getAsJsonArray("complaints")) {
                    JsonObject complaint = element.getAsJsonObject();
                    if (complaint.get("phone").getAsString().equals(r.param("phone"))
                            && complaint.get("idnumber").getAsString().equals(r.param("idNumber"))) {
                        rows.add(VideoEndpoints.row(complaint, "complaintContent", "createTime", "receiptNum"));
                    }
                }
            }
            return answer("200", "成功", rows);
        });
    }

    private static Map<String, Object> issueToken(StubServer server) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        synchronized (server.data) {
            server.data.getAsJsonArray("ocrTokens").add(token.toString());
        }
        return answer("200", "成功", token.toString());
    }

    /**
     * Checks the captcha and the fields the record can't go without, then stores the complaint, with its
     * uploaded files, as a new one; answers the receipt number.
     */
    private static Map<String, Object> saveComplaint(StubServer server, StubServer.Request r) {
        Map<String, Object> refusal = refusal(server, r, "投诉人、身份证号、联系电话和投诉内容不能为空",
                "complaintPerson", "idNumber", "phone", "complaintContent");
        if (refusal != null) {
            return refusal;
        }
        synchronized (server.data) {
            JsonObject complaint = newComplaint(server);
            complaint.addProperty("password", r.param("password") == null ? "" : r.param("password"));
            complaint.addProperty("idnumber", r.param("idNumber"));
            for (String field : new String[]{"complaintPerson", "birthday", "phone", "email", "zipCode", "company",
                    "address", "addressA", "addressB", "addressC", "addressD", "caseCode", "complaintContent",
                    "placeId", "placeTimeId", "appointmentTime", "acceptRemind", "complaintSourse", "complaintType"}) {
                if (r.param(field) != null) {
                    complaint.addProperty(field, r.param(field));
                }
            }
            complaint.addProperty("happenAddressA", regionName(server, r.param("happenAddressA")));
            complaint.addProperty("happenAddressB", regionName(server, r.param("happenAddressB")));
            complaint.addProperty("happenAddressC", regionName(server, r.param("happenAddressC")));
            complaint.addProperty("happenAddressD", r.param("placeDescription"));
            JsonArray images = new JsonArray();
            for (String id : r.params("uploadedImageIds")) {
                images.add(id);
            }
            complaint.add("uploadedImageIds", images);
            return answer("200", "提交成功", complaint.get("receiptNum").getAsString());
        }
    }

    /**
     * The refusal of a submit whose captcha is not the code of the last image handed out (each image is good
     * for one try), or that lacks one of the fields; null when it may be stored.
     */
    static Map<String, Object> refusal(StubServer server, StubServer.Request r, String missing, String... fields) {
        String captcha = server.captchaCode;
        server.captchaCode = null;
        if (captcha == null || !captcha.equals(r.param("verificationCode"))) {
            return answer("201", "验证码错误", null);
        }
        for (String field : fields) {
            if (r.param(field) == null || r.param(field).trim().isEmpty()) {
                return answer("201", missing, null);
            }
        }
        return null;
    }

    /** A new complaint, unhandled, stored under the next complaint id and receipt number (caller holds data). */
    static JsonObject newComplaint(StubServer server) {
        JsonArray complaints = server.data.getAsJsonArray("complaints");
        int number = complaints.size() + 1;
        Date now = new Date();
        JsonObject complaint = new JsonObject();
        complaint.addProperty("complaintId", "C" + number);
        complaint.addProperty("receiptNum", "HB" + new SimpleDateFormat("yyyy").format(now) + String.format("%04d", number));
        complaint.addProperty("dataFlag", "0");
        complaint.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        complaint.addProperty("complaintResult", "");
        complaint.add("consultations", new JsonArray());
        complaints.add(complaint);
        return complaint;
    }

    /** The places with their organisation. */
    static Map<String, Object> places(StubServer server) {
        JsonArray places = new JsonArray();
        synchronized (server.data) {
            for (JsonElement element : server.data.getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject().deepCopy();
                place.remove("placeTimes");
                places.add(place);
            }
        }
        return answer("200", "成功", places);
    }

    /** The slots of one place, each bookable up to the end of the latest bookable date. */
    static Map<String, Object> slots(StubServer server, String placeId) {
        JsonArray slots = new JsonArray();
        synchronized (server.data) {
            for (JsonElement element : server.data.getAsJsonArray("places")) {
                JsonObject place = element.getAsJsonObject();
                if (place.get("placeId").getAsString().equals(placeId)) {
                    for (JsonElement time : place.getAsJsonArray("placeTimes")) {
                        JsonObject slot = time.getAsJsonObject().deepCopy();
                        slot.addProperty("endTime", latestDate(server) + " 23:59:59");
                        slots.add(slot);
                    }
                }
            }
        }
        return answer("200", "成功", slots);
    }

    /** Bookable from today up to latestBookableDays from now. */
    static LocalDate latestDate(StubServer server) {
        return LocalDate.now().plusDays(server.data.get("latestBookableDays").getAsInt());
    }

    /** The name of a region id from the regions table, or the id itself when the table doesn't name it. */
    private static String regionName(StubServer server, String id) {
        for (Map.Entry<String, JsonElement> children : server.data.getAsJsonObject("regions").entrySet()) {
            for (JsonElement child : children.getValue().getAsJsonArray()) {
                if (child.getAsJsonObject().get("areaTypeId").getAsString().equals(id)) {
                    return child.getAsJsonObject().get("areaTypeName").getAsString();
                }
            }
        }
        return id;
    }

    /** A grayscale PNG of the code: dark digits on white, SCALE pixels per font pixel. */
    static byte[] png(String code) throws IOException {
        BufferedImage image = new BufferedImage(SCALE * (4 * code.length() + 1), SCALE * 7, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int fx = x / SCALE - 1;
                int fy = y / SCALE - 1;
                boolean ink = false;
                if (fx >= 0 && fy >= 0 && fy < 5 && fx % 4 < 3 && fx / 4 < code.length()) {
                    int glyph = FONT[code.charAt(fx / 4) - '0'];
                    ink = ((glyph >> (3 * (4 - fy))) >> (2 - fx % 4) & 1) == 1;
                }
                image.setRGB(x, y, ink ? 0x202020 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
