/*
 * Stand-in for Gmail's SMTP server, which can't be had here: GreenMail serving SMTP on
 * 127.0.0.1:587 with one account, refusing any other password. GMail keeps the real host name;
 * stubs/hosts, given to the test JVM as -Djdk.net.hosts.file, points smtp.gmail.com here.
 */
package standin;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public final class GmailServer {
    public static final String ACCOUNT = "daily.report";
    public static final String ADDRESS = ACCOUNT + "@gmail.com";
    public static final String PASSWORD = "app-password";

    private GmailServer() {
    }

    public static GreenMail start() {
        GreenMail server = new GreenMail(new ServerSetup(587, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        server.setUser(ADDRESS, ADDRESS, PASSWORD);
        server.start();
        return server;
    }
}
