package ru.evdedor.dating;

import backend.Backend;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Brings up the stand-ins on this machine once per JVM: the REST backend on https port 443 of the address that
 * app/stand-in.hosts gives its host name, and the XMPP server it makes the chat accounts on (see README, "Stand-ins").
 */
public final class StandIns {
    private static Backend backend;

    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            xmpp();
            backend = Backend.start(new InetSocketAddress(InetAddress.getByName("rest-backend.example"), 443), Backend.ssl(System.getProperty("stand-in.keystore"), "changeit"));
        }
        return backend;
    }

    private static boolean xmpp;

    /** The XMPP server: one ejabberd for this machine (stubs/xmpp/start.sh), started unless running, its certificate trusted. */
    public static synchronized void xmpp() throws Exception {
        if (!xmpp) {
            Process start = new ProcessBuilder("sh", "../stubs/xmpp/start.sh", System.getProperty("java.io.tmpdir") + "/stand-in-xmpp",
                    System.getProperty("stand-in.keystore")).inheritIO().start();
            if (start.waitFor() != 0) throw new IllegalStateException("stubs/xmpp/start.sh failed");
            xmpp = true;
        }
    }
}
