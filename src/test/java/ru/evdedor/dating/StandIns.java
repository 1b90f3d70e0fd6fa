package ru.evdedor.dating;

import backend.Backend;

/** Brings up the stand-ins on this machine once per JVM: the REST backend on https port 443 (see README, "Stand-ins"). */
public final class StandIns {
    private static Backend backend;

    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            backend = Backend.start(443, Backend.ssl(System.getProperty("stand-in.keystore"), "changeit"));
        }
        return backend;
    }
}
