/*
 * Splits a payload of 1 to MAX_TOTAL bytes into CHUNK_BYTES slices and reassembles such slices
 * strictly in order, without touching any networking code. split and Assembly use the same slicing
 * rule, so the slices split produces are accepted by an Assembly built with the same total.
 */
package com.telrifen.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pure framing rules for a payload whose client-to-server side has a 32 KiB packet ceiling. */
public final class RegistryFragments {
    /**
     * One mebibyte; split and Assembly both reject totals outside 1 to this value.
     */
    public static final int MAX_TOTAL = 1024 * 1024;
    /**
     * Leaves 2767 bytes under the 32767-byte limit for each fragment's header and framing.
     */
    public static final int CHUNK_BYTES = 30_000;

    private RegistryFragments() {}

    /**
     * For 70000 bytes this returns slices of 30000, 30000 and 10000; only the last may be shorter,
     * and the returned list cannot be modified.
     */
    public static List<byte[]> split(byte[] bytes) {
        if (bytes == null) throw new IllegalArgumentException("Missing registry payload");
        validateTotal(bytes.length);
        List<byte[]> chunks = new ArrayList<>((bytes.length + CHUNK_BYTES - 1) / CHUNK_BYTES);
        for (int offset = 0; offset < bytes.length; offset += CHUNK_BYTES) {
            chunks.add(Arrays.copyOfRange(bytes, offset, Math.min(bytes.length, offset + CHUNK_BYTES)));
        }
        return List.copyOf(chunks);
    }

    private static void validateTotal(int totalBytes) {
        if (totalBytes <= 0 || totalBytes > MAX_TOTAL) {
            throw new IllegalArgumentException("Invalid registry payload length: " + totalBytes);
        }
    }

    /** Straight-line receive buffer; the network layer supplies timeout and connection ownership. */
    public static final class Assembly {
        private final byte[] bytes;
        /**
         * received counts bytes copied so far and is also the write offset for the next chunk;
         * nextIndex is the fragment number expected next.
         */
        private int received;
        private int nextIndex;
        private boolean complete;

        public Assembly(int totalBytes) {
            validateTotal(totalBytes);
            this.bytes = new byte[totalBytes];
        }

        /** Returns the complete payload once, only after every byte has arrived in order. */
        public byte[] append(int index, byte[] chunk) {
            if (complete) throw new IllegalArgumentException("Registry transfer is already complete");
            if (index != nextIndex) throw new IllegalArgumentException("Out-of-order registry fragment");
            if (chunk == null || chunk.length == 0 || chunk.length > CHUNK_BYTES) {
                throw new IllegalArgumentException("Invalid registry fragment length");
            }
            // Every chunk must be full except the last: with 70000 total and 60000 received, only
            // a 10000-byte chunk is accepted.
            int expected = Math.min(CHUNK_BYTES, bytes.length - received);
            if (chunk.length != expected) {
                throw new IllegalArgumentException("Registry fragment does not match declared length");
            }
            System.arraycopy(chunk, 0, bytes, received, chunk.length);
            received += chunk.length;
            nextIndex++;
            if (received != bytes.length) return null;
            // The internal array itself is returned, and complete makes any further append fail.
            complete = true;
            return bytes;
        }
    }
}
