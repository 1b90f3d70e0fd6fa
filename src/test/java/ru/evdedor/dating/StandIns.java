package ru.evdedor.dating;

import backend.Backend;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Brings up the stand-ins on this machine once per JVM: the REST backend on https port 443 of the address that
 * app/stand-in.hosts gives its host name (see README, "Stand-ins").
 */
public final class StandIns {
    private static Backend backend;

    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start(new InetSocketAddress(InetAddress.getByName("rest-backend.example"), 443), Backend.ssl(System.getProperty("stand-in.keystore"), "changeit"));
        }
        return backend;
    }
}
