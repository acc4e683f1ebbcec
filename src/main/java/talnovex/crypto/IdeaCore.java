/*
 * Implements the IDEA block cipher on a block of four 16-bit words held in longs. prepareKeys
 * expands the eight-word key into 52 subkeys and, for decryption, reorders and inverts them;
 * cipherBlock then runs eight rounds and an output step with them. The same cipherBlock serves
 * both directions and only the subkey table differs, so prepareKeys must run with the right mode
 * before blocks are processed. Addition works modulo 65536 and multiplication modulo 65537, where
 * the word 0 stands for 65536.
 */
package talnovex.crypto;

import java.util.Random;

public class IdeaCore {

    /**
     * Mode values compared by prepareKeys.
     */
    public static int encryptMode = 0;
    public static int decryptMode = 1;

    /**
     * Eight 16-bit key words; IdeaCipher.setKey fills them and prepareKeys reads them.
     */
    public long[] key = new long[8];
    /**
     * Six subkeys per round for eight rounds plus four for the output step, rewritten by each
     * prepareKeys call.
     */
    private long[] subkeys = new long[52];

    public final long mask = 65535L;

    private Random random;
    /**
     * For each decryption position, the encryption subkey it takes: groups run from the last round
     * back to the first, and in the middle rounds the two additive keys swap places (42, 44, 43,
     * 45), while the first and last groups keep their order.
     */
    private int[] decryptOrder = {
        48, 49, 50, 51, 46, 47, 42, 44, 43, 45, 40, 41,
        36, 38, 37, 39, 34, 35, 30, 32, 31, 33, 28, 29,
        24, 26, 25, 27, 22, 23, 18, 20, 19, 21, 16, 17,
        12, 14, 13, 15, 10, 11, 6, 8, 7, 9, 4, 5,
        0, 1, 2, 3};

    public IdeaCore() {
    }

    /**
     * Treats 0 as 65536: 65536 * b mod 65537 equals 65537 - b, which the mask turns into (1 - b) &
     * mask; for b = 2 both give 65535. A product of 65536 comes out as 0 again.
     */
    private long mulMod(long a, long b) {
        if (a == 0) {
            return (1 - b) & mask;
        } else {
            if (b == 0) {
                return (1 - a) & mask;
            } else {
                return a * b % 65537 & mask;
            }
        }
    }

    private long addMod(long a, long b) {
        return (a + b) & mask;
    }

    private long xorMod(long a, long b) {
        return (a ^ b) & mask;
    }

    /**
     * Extended Euclid on 65537 and a; 0 and 1 are their own inverses. For a = 2, t1 = 32768 and y
     * = 1, so it returns (1 - 32768) & mask = 32769, and 2 * 32769 mod 65537 = 1.
     */
    private long mulInverse(long a) {
        if (a <= 1) {
            return a & mask;
        }
        long t1 = 65537 / a & mask;
        long y = 65537 % a & mask;
        if (y == 1) {
            return (1 - t1) & mask;
        }
        long t0 = 1;
        do {
            long q0 = a / y & mask;
            a = a % y & mask;
            t0 = (t0 + q0 * t1) & mask;
            if (a == 1) {
                return t0;
            }
            long q1 = y / a & mask;
            y = y % a & mask;
            t1 = (t1 + q1 * t0) & mask;
        } while (y != 1);
        return (1 - t1) & mask;
    }

    private long addInverse(long a) {
        // Additive inverse modulo 65536, e.g. 1 gives 65535.
        return (-a) & mask;
    }

    private void rotateKey(long[] key) {
        // New words go into tempKey first, so each one is computed from the old values before any
        // is overwritten.
        long[] tempKey = new long[8];
        tempKey[0] = key[1] >> 7 & mask + ((key[0] & 127L) << 9) & mask;
        tempKey[1] = key[0] >> 7 & mask + ((key[7] & 127L) << 9) & mask;
        tempKey[2] = key[7] >> 7 & mask + ((key[6] & 127L) << 9) & mask;
        tempKey[3] = key[6] >> 7 & mask + ((key[5] & 127L) << 9) & mask;
        tempKey[4] = key[5] >> 7 & mask + ((key[4] & 127L) << 9) & mask;
        tempKey[5] = key[4] >> 7 & mask + ((key[3] & 127L) << 9) & mask;
        tempKey[6] = key[3] >> 7 & mask + ((key[2] & 127L) << 9) & mask;
        tempKey[7] = key[2] >> 7 & mask + ((key[1] & 127L) << 9) & mask;
        for (int i = 0; i < 8; i++) {
            key[i] = tempKey[i] & mask;
        }
    }

    /**
     * The first eight subkeys are the key words themselves; the working copy is rotated before
     * each further group of eight, so subkeys 8..15 come after one rotation and 48..51 after five.
     */
    private void expandKey(long[] key) {
        long[] tempkey = new long[8];
        int k = 0;
        for (int i = 0; i < 8; i++) {
            tempkey[i] = key[i];
            this.subkeys[k++] = tempkey[i];
        }
        while (k < 52) {
            if ((k & 7) == 0) {
                rotateKey(tempkey);
            }
            this.subkeys[k] = tempkey[k++ & 7];
        }
    }

    public void prepareKeys(long[] key, long mode) {
        long[] tempSubkeys = new long[52];
        expandKey(key);
        // Encryption uses the expanded subkeys unchanged.
        if (mode == encryptMode) {
            return;
        } else if (mode == decryptMode) {
            // Subkeys are picked in decryption order and then inverted: in each group of six the
            // two multiplicative keys get mulInverse and the two additive keys addInverse, while
            // the two mixing keys are copied. The last group, at 48, has only four keys, hence the
            // bounds checks.
            for (int i = 0; i < 52; i++) {
                tempSubkeys[i] = this.subkeys[decryptOrder[i]];
            }
            for (int i = 0; i < 52; i += 6) {
                this.subkeys[i] = mulInverse(tempSubkeys[i]);
                this.subkeys[i + 1] = addInverse(tempSubkeys[i + 1]);
                this.subkeys[i + 2] = addInverse(tempSubkeys[i + 2]);
                this.subkeys[i + 3] = mulInverse(tempSubkeys[i + 3]);
                if (i + 4 < 52) {
                    this.subkeys[i + 4] = tempSubkeys[i + 4];
                }
                if (i + 5 < 52) {
                    this.subkeys[i + 5] = tempSubkeys[i + 5];
                }
            }
            return;
        }
    }

    public void cipherBlock(long[] block) {
        int i;
        // Each round combines the four words with the first four subkeys, mixes their XOR pairs
        // through the fifth and sixth subkeys, and writes the results back with the middle words
        // swapped.
        for (i = 0; i < 48; i += 6) {
            long s0 = mulMod(block[0], this.subkeys[i + 0]);
            long s4 = s0;
            long s1 = addMod(block[1], this.subkeys[i + 1]);
            long s5 = s1;
            long s2 = addMod(block[2], this.subkeys[i + 2]);
            long s6 = s2;
            long s3 = mulMod(block[3], this.subkeys[i + 3]);
            long s7 = s3;
            s0 = xorMod(s0, s2);
            s1 = xorMod(s1, s3);
            s0 = mulMod(s0, this.subkeys[i + 4]);
            s1 = addMod(s1, s0);
            s1 = mulMod(s1, this.subkeys[i + 5]);
            s0 = addMod(s0, s1);
            block[0] = xorMod(s4, s1);
            block[1] = xorMod(s6, s1);
            block[2] = xorMod(s5, s0);
            block[3] = xorMod(s7, s0);
        }
        // Undoes the last round's swap before the output step, which uses subkeys 48 to 51 because
        // i is 48 here.
        long temp = block[1];
        block[1] = block[2];
        block[2] = temp;
        block[0] = mulMod(block[0], this.subkeys[i + 0]);
        block[1] = addMod(block[1], this.subkeys[i + 1]);
        block[2] = addMod(block[2], this.subkeys[i + 2]);
        block[3] = mulMod(block[3], this.subkeys[i + 3]);
    }
}
