// Stand-in server paths (see StandInServer): the personal centre's account, settings, version and
// feedback paths, working on the user that the request's token is logged in as.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class CentreRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer server) {
        server.on("account/accountData.do", call -> {
            JsonObject user = server.user(call).deepCopy();
            user.remove("password");
            user.remove("balance");
            return user;
        });
        server.on("account/updateNickName.do", call -> {
            server.user(call).addProperty("nickname", call.param("nickName"));
            return null;
        });
        server.on("account/updataIntro.do", call -> {
            server.user(call).addProperty("intro", call.param("intro"));
            return "修改成功";
        });
        server.on("account/updatePsw.do", call -> {
            JsonObject user = server.user(call);
            if (!user.get("password").getAsString().equals(call.param("oldPassword"))) {
                throw new StandInServer.Failure(StandInServer.REFUSED, "原密码错误");
            }
            user.addProperty("password", call.param("newPassword"));
            return null;
        });
        server.on("account/logout.do", call -> {
            server.tokens().addProperty(call.param("token"), 0);
            return null;
        });
        // The newest version; the app compares its code with its own.
        server.on("edition/selectNewEdition", call -> {
            JsonObject newest = null;
            for (JsonElement version : server.array("versions")) {
                if (newest == null || version.getAsJsonObject().get("versionCode").getAsInt() > newest.get("versionCode").getAsInt()) {
                    newest = version.getAsJsonObject();
                }
            }
            return newest;
        });
        // The download host: the file of a version (the stand-in holds no package, so its bytes
        // name the version). Downloads carry no token.
        server.onOpen("version/download.do", call -> {
            for (JsonElement version : server.array("versions")) {
                if (version.getAsJsonObject().get("versionCode").getAsString().equals(call.param("versionCode"))) {
                    return ("ralrenex.mobile " + version).getBytes(StandardCharsets.UTF_8);
                }
            }
            throw new StandInServer.Failure(404, "no such version");
        });
        server.on("account/feedback.do", call -> {
            if (call.param("content") == null || call.param("content").trim().isEmpty()) {
                throw new StandInServer.Failure(StandInServer.REFUSED, "请填写反馈内容");
            }
            JsonObject feedback = new JsonObject();
            feedback.addProperty("userId", server.user(call).get("id").getAsInt());
            feedback.addProperty("content", call.param("content"));
            JsonArray images = new JsonArray();
            List<StandInServer.Upload> files = call.files.get("files");
            if (files != null) for (StandInServer.Upload file : files) images.add(file.name);
            feedback.add("images", images);
            server.array("feedbacks").add(feedback);
            return null;
        });
    }
}
