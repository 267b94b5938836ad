// Stand-in for the chat's MQTT broker host: a real broker (moquette) on 127.0.0.1, in memory,
// accepting any user, so that the chat SDK's Paho client logs in, subscribes and publishes to it.
package standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.util.Properties;

public class ChatBroker {

    /** The port of R.string.mq_port. */
    public static final int PORT = 18830;

    private static Server server;

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        server = new Server();
        server.startServer(new MemoryConfig(properties));
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stopServer();
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }
}
