/*
 * Implements the MD5 message digest as a JCA engine and exposes it through a Provider, so
 * MessageDigest can create it by algorithm name. The engine keeps four state words, a 64-byte
 * buffer for a partial block and the total byte count. Updates fill the buffer and hash every
 * complete 64-byte block. engineDigest pads the message, hashes the last blocks, writes the state
 * out little-endian and resets. One instance handles one message at a time, and clone copies its
 * partial state.
 */
package com.symedex.bildkontakte.utils;

import java.security.MessageDigestSpi;
import java.security.Provider;

/**
 * A security provider with the one algorithm the app needs itself: the MD5 message digest
 * (RFC 1321), for the checksums of uploaded pictures and the installation id. Utils.getMD5Digest
 * registers it only on a device whose providers offer no MD5.
 */
public class BKSecurityProvider extends Provider {

    public BKSecurityProvider() {
        super("BKSecurityProvider", 1.0, "Bildkontakte MD5 message digest");
        // The framework creates the engine from this class name, which requires MD5 to be a public
        // static class with a public no-argument constructor.
        put("MessageDigest.MD5", MD5.class.getName());
    }

    /**
     * MD5 as RFC 1321 describes it: 64-byte blocks, four rounds of 16 operations, length padding
     * in bits, little-endian words.
     */
    public static final class MD5 extends MessageDigestSpi implements Cloneable {

        /**
         * Rotation amounts: four per round, repeated over the round's 16 steps, and step i rotates
         * left by SHIFTS[i].
         */
        private static final int[] SHIFTS = {
                7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
                5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
                4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
                6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
        };

        /** T[i] = floor(abs(sin(i + 1)) * 2^32) */
        private static final int[] T = new int[64];

        static {
            for (int i = 0; i < 64; i++) {
                // The cast goes through long to keep the low 32 bits; a direct (int) cast would
                // clamp any value at or above 2^31 to Integer.MAX_VALUE.
                T[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
            }
        }

        /**
         * The chaining state, updated after every 64-byte block.
         */
        private int a, b, c, d;
        private byte[] buffer = new byte[64];
        private int bufferLength;
        /**
         * Total message bytes; engineDigest turns this into the bit length for the padding.
         */
        private long byteCount;

        public MD5() {
            // Sets the initial state, so a new engine is ready without an explicit reset.
            engineReset();
        }

        @Override
        protected int engineGetDigestLength() {
            return 16;
        }

        @Override
        protected void engineUpdate(byte input) {
            buffer[bufferLength++] = input;
            byteCount++;
            // A full buffer is hashed at once, so bufferLength stays within 0..63 between calls.
            if (bufferLength == 64) {
                processBlock(buffer, 0);
                bufferLength = 0;
            }
        }

        @Override
        protected void engineUpdate(byte[] input, int offset, int length) {
            // Counted up front because length is consumed below. Example: with 10 bytes buffered
            // and 100 new ones, 54 complete the buffer, which is hashed; the remaining 46 are
            // fewer than 64 and are kept, leaving bufferLength at 46.
            byteCount += length;
            if (bufferLength > 0) {
                int fill = Math.min(64 - bufferLength, length);
                System.arraycopy(input, offset, buffer, bufferLength, fill);
                bufferLength += fill;
                offset += fill;
                length -= fill;
                // The input ran out before the buffer was full; every byte is already counted and
                // stored.
                if (bufferLength < 64) {
                    return;
                }
                processBlock(buffer, 0);
                bufferLength = 0;
            }
            // Whole blocks are hashed straight from the input without copying.
            while (length >= 64) {
                processBlock(input, offset);
                offset += 64;
                length -= 64;
            }
            System.arraycopy(input, offset, buffer, 0, length);
            bufferLength = length;
        }

        @Override
        protected byte[] engineDigest() {
            // Taken before padding, because the padding bytes below also go through engineUpdate
            // and raise byteCount.
            long bitCount = byteCount * 8;
            // padding: a 1 bit, zeros up to 56 bytes in the block, then the length in bits
            engineUpdate((byte) 0x80);
            // The single-byte update hashes the block when it fills, so a message that ends past
            // byte 55 of a block wraps into a new block. Example: 60 input bytes become 61 with
            // the 0x80 byte; three zeros fill the block, which is hashed, and 56 zeros follow in a
            // new block. An empty message gives one block: 0x80, 55 zeros and 8 length bytes.
            while (bufferLength != 56) {
                engineUpdate((byte) 0);
            }
            // The bit length is written lowest byte first. The eighth byte fills the block to 64,
            // so the block is hashed and the buffer ends empty.
            for (int i = 0; i < 8; i++) {
                engineUpdate((byte) (bitCount >>> (8 * i)));
            }
            byte[] digest = new byte[16];
            int[] words = {a, b, c, d};
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    // Each state word is written lowest byte first, in the order a, b, c, d.
                    digest[i * 4 + j] = (byte) (words[i] >>> (8 * j));
                }
            }
            // Resets so that the same engine can start a new message.
            engineReset();
            return digest;
        }

        @Override
        protected void engineReset() {
            a = 0x67452301;
            b = 0xefcdab89;
            c = 0x98badcfe;
            d = 0x10325476;
            bufferLength = 0;
            byteCount = 0;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            MD5 copy = (MD5) super.clone();
            // super.clone copies the fields, which would leave both objects writing into one
            // buffer array, so the copy gets its own.
            copy.buffer = buffer.clone();
            return copy;
        }

        private void processBlock(byte[] block, int offset) {
            int[] x = new int[16];
            for (int i = 0; i < 16; i++) {
                int p = offset + i * 4;
                // Each 32-bit word is read little-endian from four bytes, and & 0xff stops
                // negative bytes from sign-extending.
                x[i] = (block[p] & 0xff) | (block[p + 1] & 0xff) << 8
                        | (block[p + 2] & 0xff) << 16 | (block[p + 3] & 0xff) << 24;
            }
            int aa = a, bb = b, cc = c, dd = d;
            for (int i = 0; i < 64; i++) {
                int f;
                int k;
                // Each 16-step round uses its own function and its own order of message words; for
                // example, step 16 takes x[1], step 32 takes x[5] and step 48 takes x[0].
                if (i < 16) {
                    f = (bb & cc) | (~bb & dd);
                    k = i;
                } else if (i < 32) {
                    f = (bb & dd) | (cc & ~dd);
                    k = (5 * i + 1) % 16;
                } else if (i < 48) {
                    f = bb ^ cc ^ dd;
                    k = (3 * i + 5) % 16;
                } else {
                    f = cc ^ (bb | ~dd);
                    k = (7 * i) % 16;
                }
                // The additions wrap modulo 2^32 through int overflow, as MD5 requires.
                int rotated = Integer.rotateLeft(aa + f + T[i] + x[k], SHIFTS[i]);
                // The working words shift one place each step: a takes d, d takes c, c takes b,
                // and b gets the new value.
                aa = dd;
                dd = cc;
                cc = bb;
                bb = bb + rotated;
            }
            // The block's result is added to the state rather than assigned to it.
            a += aa;
            b += bb;
            c += cc;
            d += dd;
        }
    }
}
