/*
 * Encrypts and decrypts byte arrays with the 64-bit block cipher of IdeaCore in a chaining mode.
 * setKey turns a string into eight 16-bit key words, and encrypt and decrypt each expand them into
 * subkeys before any block is processed. encrypt writes a first block built from the clock and
 * random numbers, then each eight-byte data block XORed with the previous output block before
 * ciphering, then a trailer block. decrypt reverses the chain and strips the first and trailer
 * blocks. The private helpers convert between bytes and blocks of four 16-bit words.
 */
package talnovex.crypto;

import java.security.SecureRandom;
import java.util.Random;

public class IdeaCipher extends IdeaCore {

    /**
     * Supplies the first-block words and the random filler for partial blocks; encrypt creates it
     * anew on each call, and only encrypt sets it.
     */
    private Random random;

    public void setKey(String key) {
        if (key.equals("")) {
            for (int i = 0; i < 8; i++) {
                this.key[i] = 0;
            }
            return;
        }
        byte[] keyWord = key.getBytes();
        long[] tempKey = new long[16];
        int mod = keyWord.length;
        // Folds the key bytes into 16 slots: bytes past the sixteenth are added into slot i % 16,
        // and a key shorter than 16 bytes repeats cyclically, so "abc" fills the slots a, b, c, a,
        // b, c and so on.
        for (int i = 0; i < Math.max(mod, 16); i++) {
            int x = keyWord[i % mod];
            x = (x < 0) ? x + 256 : x;
            if (i < 16) {
                tempKey[i] = x & 0xffL;
            } else {
                tempKey[i % 16] = (tempKey[i % 16] + x) & 0xffL;
            }
        }
        for (int i = 0; i < 8; i++) {
            // Pairs the slots big-endian into words, e.g. slots 0x61 and 0x62 give 0x61 * 256 +
            // 0x62 = 0x6162.
            this.key[i] = tempKey[i * 2] * 256 + tempKey[i * 2 + 1];
        }
    }

    public byte[] encrypt(byte[] data) {
        prepareKeys(key, encryptMode);
        this.random = new SecureRandom();
        int i = 0;
        int mod = data.length;
        long[] lastBlock = new long[4];
        long[] currentBlock = new long[4];
        int size = mod + 8;
        // Room for the first block, the data rounded up to whole blocks, and the trailer: for 10
        // bytes, 18 + (8 - 2 + 8) = 32; for 16 bytes, 24 + 8 = 32.
        size += mod % 8 != 0 ? (8 - mod % 8 + 8) : 8;
        byte[] output = new byte[size];
        long time = System.currentTimeMillis();
        // The first block holds the low 32 bits of the current time and two random words; it is
        // ciphered without chaining and becomes the chaining value for the first data block.
        currentBlock[0] = (time >> 16) & mask;
        currentBlock[1] = (time) & mask;
        currentBlock[2] = this.random.nextInt(65536);
        currentBlock[3] = this.random.nextInt(65536);
        cipherBlock(currentBlock);
        i += writeBlock(currentBlock, output, i);
        // The output offset runs 8 ahead of the input offset: for 10 bytes, i = 8 reads bytes
        // 0..7, i = 16 reads bytes 8..9 plus six random filler bytes, and the loop stops at 24.
        while (i < mod + 8) {
            copyBlock(currentBlock, lastBlock);
            readBlock(currentBlock, data, i - 8);
            xorBlock(currentBlock, lastBlock);
            cipherBlock(currentBlock);
            i += writeBlock(currentBlock, output, i);
        }
        copyBlock(currentBlock, lastBlock);
        for (int k = 0; k < 4; k++) {
            currentBlock[k] = this.random.nextInt(65536);
        }
        // The low three bits of the trailing block hold the length of the last partial block
        int note = 0;
        // A whole final block leaves the note at zero, which decrypt reads as a full last block.
        if (mod % 8 != 0) {
            note = mod % 8;
        }
        currentBlock[3] = (currentBlock[3] & 0xfff8L) + note;
        xorBlock(currentBlock, lastBlock);
        cipherBlock(currentBlock);
        i += writeBlock(currentBlock, output, i);
        return output;
    }

    /**
     * Expects data as encrypt produces it, a multiple of eight bytes and at least sixteen, since
     * the size arithmetic below subtracts the two extra blocks.
     */
    public byte[] decrypt(byte[] data) {
        prepareKeys(key, decryptMode);
        int i = 0;
        int mod = data.length;
        long[] lastBlock = new long[4];
        long[] temp = new long[4];
        long[] currentBlock = new long[4];
        byte[] output = new byte[mod];
        // The first block is copied through undeciphered only to hold its place in output; its
        // ciphertext is kept in temp as the chaining value.
        readBlock(currentBlock, data, i);
        i += writeBlock(currentBlock, output, i);
        copyBlock(currentBlock, temp);
        while (i < mod) {
            copyBlock(temp, lastBlock);
            readBlock(currentBlock, data, i);
            // The ciphertext is saved before cipherBlock overwrites it, because the next block is
            // XORed with this ciphertext, not with the plaintext.
            copyBlock(currentBlock, temp);
            cipherBlock(currentBlock);
            xorBlock(currentBlock, lastBlock);
            i += writeBlock(currentBlock, output, i);
        }
        // After the loop currentBlock holds the deciphered trailer, whose low three bits give the
        // last partial block's byte count.
        int note = (int) (currentBlock[3] & 0x7L);
        int size = mod - 16;
        if (note != 0) {
            // For 10 original bytes the data is 32 bytes, so size = 16 and note = 2, giving 16 - 8
            // + 2 = 10.
            size = size - 8 + note;
        }
        byte[] input = new byte[size];
        // Starts at offset 8 to drop the first block.
        System.arraycopy(output, 8, input, 0, size);
        return input;
    }

    /**
     * Reads four big-endian 16-bit words from offset i; when fewer than eight bytes remain, the
     * missing bytes come from random.
     */
    private void readBlock(long[] block, byte[] data, int i) {
        int mod = data.length;
        if (mod - i >= 8) {
            for (int k = 0; k < 4; k++) {
                int a = data[i + k * 2];
                a = (a < 0) ? a + 256 : a;
                int b = data[i + k * 2 + 1];
                b = (b < 0) ? b + 256 : b;
                block[k] = a * 256 + b;
            }
            return;
        }
        for (int k = 0; k < 4; k++) {
            int a, b;
            if (i + k * 2 < mod) {
                a = data[i + k * 2];
                a = (a < 0) ? a + 256 : a;
            } else {
                a = this.random.nextInt(256);
            }
            if (i + k * 2 + 1 < mod) {
                b = data[i + k * 2 + 1];
                b = (b < 0) ? b + 256 : b;
            } else {
                b = this.random.nextInt(256);
            }
            block[k] = a * 256 + b;
        }
    }

    private int writeBlock(long[] block, byte[] data, int i) {
        for (int k = 0; k < 4; k++) {
            // Splits each word into its high and low byte; words are within 0..65535, so the two
            // bytes keep the whole value. The returned 8 lets callers advance their offset.
            data[i + k * 2] = (byte) (block[k] / 256);
            data[i + k * 2 + 1] = (byte) (block[k] % 256);
        }
        return 8;
    }

    private void copyBlock(long[] block1, long[] block2) {
        for (int k = 0; k < 4; k++) {
            block2[k] = block1[k];
        }
    }

    private void xorBlock(long[] block1, long[] block2) {
        for (int k = 0; k < 4; k++) {
            // Masking keeps each word within 16 bits.
            block1[k] = (block1[k] ^ block2[k]) & mask;
        }
    }
}
