// Stand-in for the usage-statistics server (part of StubServer): POST /stats/app_stop_app with the
// headers userToken and appToken and the fields startTime, endTime and duration (a form, or
// multipart with the files as "mpp_file"). Both tokens must be the ones the app sends (the settings
// petition.userToken and petition.appToken, read as MyApplication reads them); an accepted report is
// kept in data "reports" and answered with code "1", a wrong token with code "0".
package stubserver;

import com.google.gson.JsonObject;

class StatsEndpoint {

    static void register(StubServer server) {
        server.register("/stats/app_stop_app", request -> {
            if (!System.getProperty("petition.userToken", "userToken").equals(request.headers.get("usertoken"))
                    || !System.getProperty("petition.appToken", "appToken").equals(request.headers.get("apptoken"))) {
                return StubServer.answer("0", "令牌无效", null);
            }
            JsonObject report = new JsonObject();
            for (String name : new String[]{"startTime", "endTime", "duration"}) {
                report.addProperty(name, request.param(name));
            }
            if (request.files.containsKey("mpp_file")) {
                report.addProperty("file", request.fileNames.get("mpp_file"));
            }
            synchronized (server.data) {
                server.data.getAsJsonArray("reports").add(report);
            }
            return StubServer.answer("1", "ok", null);
        });
    }
}
