// Stand-in for the smart-home cloud and its MQTT broker, as a program: starts both on 127.0.0.1
// and prints the settings that point the app at them.
//   java standin.cloud.CloudMain [--http PORT] [--mqtt PORT] [--watch-stdin]
// Port 0 (the default) takes a free port. With --watch-stdin it ends when its input closes.
package standin.cloud;

import java.net.ServerSocket;

public class CloudMain {
    public static void main(String[] args) throws Exception {
        int http = 0;
        int mqtt = 0;
        boolean watch = false;
        for (int i = 0; i < args.length; i++) {
            if ("--http".equals(args[i])) {
                http = Integer.parseInt(args[++i]);
            } else if ("--mqtt".equals(args[i])) {
                mqtt = Integer.parseInt(args[++i]);
            } else if ("--watch-stdin".equals(args[i])) {
                watch = true;
            }
        }
        if (mqtt == 0) {
            try (ServerSocket s = new ServerSocket(0)) {
                mqtt = s.getLocalPort();
            }
        }
        CloudServer server = new CloudServer();
        server.start(http, mqtt);
        System.out.println("standin ready " + server.baseUrl() + " mqtt tcp://127.0.0.1:" + mqtt);
        System.out.println("app setting: -Dsmarthome.baseUrl=" + server.baseUrl());
        System.out.println("app setting: -Dsmarthome.lorrenoBaseUrl=http://127.0.0.1:" + AddRoutes.cameraCloud.getAddress().getPort() + "/openapi/");
        System.out.flush();
        if (watch) {
            while (System.in.read() >= 0) {
                // runs until the parent closes our input
            }
            server.stop();
            System.exit(0);
        }
    }
}
