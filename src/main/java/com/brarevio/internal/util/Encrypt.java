/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes and returns it as 40 lowercase hex
 * characters, or null if hashing throws.
 */
package com.brarevio.internal.util;

import java.security.MessageDigest;

public class Encrypt {

    // Nullable: Can be null if algorithm not available
    public static String sha1(String in) {
        String encrypted=null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");

            byte[] inbuf = in.getBytes( "UTF-8" );
            md.update( inbuf, 0, inbuf.length );

            encrypted = convertToHex( md.digest() );
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        return encrypted;
    }

    private static String convertToHex( byte[] data ) {
        StringBuilder buf = new StringBuilder();
        for ( byte aData : data ) {
            // The mask after the shift keeps the result in 0 to 15, even for negative bytes. For
            // example, 0xAB gives "a" then "b", and -1 gives "f" then "f".
            int halfbyte = ( aData >>> 4 ) & 0xF;
            int two_halfs = 0;
            // The body runs twice, first for the high nibble and then for the low one, as
            // two_halfs goes from 0 to 1.
            do {
                if ( ( 0 <= halfbyte ) && ( halfbyte <= 9 ) )
                    buf.append( (char) ( '0' + halfbyte ) );
                else
                    buf.append( (char) ( 'a' + ( halfbyte - 10 ) ) );
                halfbyte = aData & 0xF;
            } while(two_halfs++ < 1);
        }

        return buf.toString();
    }
}
