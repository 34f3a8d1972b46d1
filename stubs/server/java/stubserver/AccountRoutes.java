// Stand-in server paths (see StandInServer): the device token.
package stubserver;

import java.util.UUID;

final class AccountRoutes implements StandInServer.Routes {

    @Override
    public void register(StandInServer server) {
        // WelcomeActivity asks for a device token once; the app sends it as "token" with every request.
        server.onOpen("main/deviceToken.do", call -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            server.tokens().addProperty(token, 0);
            return token;
        });
    }
}
