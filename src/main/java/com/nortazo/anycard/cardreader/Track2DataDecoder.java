/*
 * Masks the middle characters of a track 2 string with a one-byte XOR key taken from a table, then
 * appends the table index as three ASCII digits, and decode reverses this. When the index read
 * back is 255 or more, decode instead guesses the key from where the card number's separator
 * should be.
 */
package com.nortazo.anycard.cardreader;

public class Track2DataDecoder {
    // key table shared with the card reader; replace with the real 255-entry table
    private static byte[] table = new byte[255];

    public static byte[] encode(String track2Data) {
        // The index ranges from 0 to table.length - 2, because genInt(max) excludes max.
        int index = CBRandomST.genInt(table.length - 1);
        byte key = table[index];

        // Output layout: the first and last characters are copied unchanged, the characters
        // between them are XORed with the key, and then three index digits follow. For example,
        // index 42 appends '0', '4', '2'.
        byte[] result = new byte[track2Data.length() + 3];
        result[0] = (byte) track2Data.charAt(0);
        int questionMarkIdx = track2Data.length() - 1;
        for (int i = 1; questionMarkIdx > i; i++) {
            result[i] = (byte) (track2Data.charAt(i) ^ key);
        }
        result[questionMarkIdx] = (byte)track2Data.charAt(questionMarkIdx);

        //append key
        result[result.length - 3] = (byte)(index / 100 + 48);
        result[result.length - 2] = (byte)((index % 100) / 10 + 48);
        result[result.length - 1] = (byte)((index % 10) + 48);
        return result;
    }

    public static String decode(byte[] encodedTrack2Data) {
        byte[] decoded = new byte[encodedTrack2Data.length - 3];

        // The trailing three bytes must be ASCII digits, or parseInt throws NumberFormatException.
        String strIndex = new String(encodedTrack2Data, encodedTrack2Data.length - 3, 3);
        int index = Integer.parseInt(strIndex);

        byte key;
        // An index of 255 or more cannot come from the table, so it triggers the key search.
        if (255 > index) {
            key = table[index];
        } else {
            key = findKey(encodedTrack2Data);
        }

        // When findKey finds nothing it returns 0, and this branch then yields an empty string.
        if (0 != key) {
            decoded[0] = encodedTrack2Data[0];
            // Position of the last data byte, which is left unmasked like the first.
            int questionMarkIdx = encodedTrack2Data.length - 3 - 1;
            for (int i = 1; questionMarkIdx > i; i++) {
                decoded[i] = (byte) (encodedTrack2Data[i] ^ key);
            }
            decoded[questionMarkIdx] = encodedTrack2Data[questionMarkIdx];
            return new String(decoded);
        } else {
            return "";
        }
    }

    private static byte findKey(byte[] encodedTrack2Data) {
        // Tries separator positions 17, 16 and 15 in turn. The byte at each position is assumed to
        // be '=', so XOR with '=' gives a candidate key, accepted only if it turns every byte from
        // index 1 up to that position into a digit. The input needs at least 18 bytes.
        for (int cardNoLen = 17; 15 <= cardNoLen; cardNoLen--) {
            int expectKey = encodedTrack2Data[cardNoLen] ^ '=';
            int key = 0;
            for (int i = 1; i < cardNoLen; i++) {
                byte dec = (byte) (encodedTrack2Data[i] ^ expectKey);
                if (dec < '0' || dec > '9') {
                    key = 0;
                    break;
                }
                key = expectKey;
            }

            if (0 != key) {
                key = (byte)expectKey;
                return (byte) key;
            }
        }

        return 0;
    }
}
