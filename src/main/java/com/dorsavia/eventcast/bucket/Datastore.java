package com.dorsavia.eventcast.bucket;

import java.security.SecureRandom;
import java.util.UUID;

import io.realm.Realm;

/**
 * Singleton holding the app's Realm. It is first used after Realm.init has run in
 * EventCastApplication.onCreate.
 */
public class Datastore {

    private static Datastore datastore = new Datastore();
    private static SecureRandom random = new SecureRandom();
    public Realm realm = Realm.getDefaultInstance();

    public static Datastore getInstance() {
        return datastore;
    }

    /**
     * A version 1 (time-based) UUID: the time in 100 ns steps since 1582-10-15, a random clock
     * sequence, and a random node id with the multicast bit set, as RFC 4122 asks when no MAC
     * address is used.
     */
    public static String generateUUIDVersion1() {
        long time = System.currentTimeMillis() * 10000 + 0x01B21DD213814000L;
        long mostSigBits = (time << 32) | ((time & 0xFFFF00000000L) >>> 16) | 0x1000L | ((time >>> 48) & 0x0FFFL);
        long leastSigBits = 0x8000000000000000L | ((random.nextLong() & 0x3FFFL) << 48) | (random.nextLong() & 0xFFFFFFFFFFFFL) | 0x010000000000L;
        return new UUID(mostSigBits, leastSigBits).toString();
    }
}
