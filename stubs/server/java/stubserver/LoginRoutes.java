// Stand-in server paths (see StandInServer): login, SMS codes, register and a new password.
// Users are the state's "users" (the app's field names, with "password", and "smsCheck": true for a
// user whose login the server confirms by SMS). Codes are kept under "verifyCodes", one per number
// and type ("<number>/<type>").
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class LoginRoutes implements StandInServer.Routes {

    /** NetworkResponseException.ErrorState.VERIFY_LOGIN: the login waits for the SMS code. */
    static final int VERIFY_LOGIN = 407;
    /** The code types of VerificationCodeDialog, RegisterActivity and ForgetPasswordActivity. */
    private static final String TYPE_LOGIN = "16";
    private static final String TYPE_REGISTER = "1";
    private static final String TYPE_RESET = "2";

    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(StandInServer server) {
        server.on("main/cms.do", call -> {
            String code = String.format("%06d", random.nextInt(1000000));
            JsonObject entry = new JsonObject();
            entry.addProperty("code", code);
            codes(server).add(key(call.param("username"), call.param("type")), entry);
            // The SMS the number would get.
            System.out.println("stand-in server: SMS to " + call.param("username") + " (type " + call.param("type") + "): " + code);
            return null;
        });
        server.on("main/checkVerifyCode", call -> {
            check(server, call.param("username"), call.param("type"), call.param("verifyCode"))
                    .addProperty("checked", true);
            return null;
        });
        server.on("main/login.do", call -> {
            JsonObject user = user(server, call.param("username"));
            if (user == null || !user.get("password").getAsString().equals(call.param("password"))) {
                throw new StandInServer.Failure(StandInServer.REFUSED, "Wrong mobile number or password");
            }
            if (user.has("smsCheck") && user.get("smsCheck").getAsBoolean()) {
                if (call.param("verifyCode") == null) {
                    throw new StandInServer.Failure(VERIFY_LOGIN, "Confirm this login with the SMS code");
                }
                check(server, call.param("username"), TYPE_LOGIN, call.param("verifyCode"));
                codes(server).remove(key(call.param("username"), TYPE_LOGIN));
            }
            return logIn(server, call, user);
        });
        server.on("main/register.do", call -> {
            String mobile = call.param("username");
            check(server, mobile, TYPE_REGISTER, call.param("ertifyCode"));
            if (user(server, mobile) != null) {
                throw new StandInServer.Failure(StandInServer.REFUSED, "This mobile number is registered already");
            }
            codes(server).remove(key(mobile, TYPE_REGISTER));
            int id = 0;
            for (JsonElement each : server.array("users")) id = Math.max(id, each.getAsJsonObject().get("id").getAsInt());
            JsonObject user = new JsonObject();
            user.addProperty("id", id + 1);
            user.addProperty("phone", mobile);
            user.addProperty("nickname", call.param("nickName"));
            user.addProperty("password", call.param("password"));
            // The code the user's share and invite links carry.
            user.addProperty("uniqueCode", String.format("%08X", random.nextInt()));
            server.array("users").add(user);
            return logIn(server, call, user);
        });
        server.on("main/reGetPsw.do", call -> {
            JsonObject user = user(server, call.param("userName"));
            // Only a number whose reset code was checked gets a new password.
            JsonObject checked = codes(server).getAsJsonObject(key(call.param("userName"), TYPE_RESET));
            if (user == null || checked == null || !checked.has("checked")) {
                throw new StandInServer.Failure(StandInServer.REFUSED, "Check the code sent to this number first");
            }
            codes(server).remove(key(call.param("userName"), TYPE_RESET));
            user.addProperty("password", call.param("passWord"));
            return null;
        });
    }

    /** Binds the device token to the user and answers the user without its password. */
    private static JsonObject logIn(StandInServer server, StandInServer.Call call, JsonObject user) {
        server.tokens().addProperty(call.param("token"), user.get("id").getAsInt());
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.remove("smsCheck");
        return answer;
    }

    private static JsonObject check(StandInServer server, String username, String type, String code) throws StandInServer.Failure {
        JsonObject entry = codes(server).getAsJsonObject(key(username, type));
        if (entry == null || !entry.get("code").getAsString().equals(code)) {
            throw new StandInServer.Failure(StandInServer.REFUSED, "Wrong verification code");
        }
        return entry;
    }

    private static JsonObject user(StandInServer server, String mobile) {
        for (JsonElement each : server.array("users")) {
            if (each.getAsJsonObject().get("phone").getAsString().equals(mobile)) return each.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject codes(StandInServer server) {
        if (!server.state().has("verifyCodes")) server.state().add("verifyCodes", new JsonObject());
        return server.state().getAsJsonObject("verifyCodes");
    }

    private static String key(String username, String type) {
        return username + "/" + type;
    }
}
