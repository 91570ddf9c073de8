/*
 * Stand-in for time.google.com, which can't be reached here: commons-net's SimpleNTPServer on
 * port 123, answering with this machine's clock. stubs/hosts, given to the test JVM as
 * -Djdk.net.hosts.file, points time.google.com here.
 */
package standin;

import org.apache.commons.net.examples.ntp.SimpleNTPServer;

public final class TimeServer {
    private TimeServer() {
    }

    public static SimpleNTPServer start() throws java.io.IOException {
        SimpleNTPServer server = new SimpleNTPServer(123);
        server.start();
        return server;
    }
}
