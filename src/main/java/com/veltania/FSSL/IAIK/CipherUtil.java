/*
 * Translates between IAIK cipher suite constants, integer cipher codes and printable names, and
 * tests whether a code is in the list that FSSL.get_ADH_ciphers() returns. The first two methods
 * are inverse tables over the same nineteen pairs, so a listed suite converted to a code and back
 * gives the same constant. Codes 9 to 11 and 15 to 17 appear in none of the tables, and each
 * method has its own result for an unmapped input.
 */
package com.veltania.FSSL.IAIK;

import com.veltania.FSSL.FSSL;

import iaik.security.ssl.CipherSuite;

public class CipherUtil
{

    /**
     * Suites are matched by reference with ==, so only the exact constant objects from CipherSuite
     * are recognised; anything else, including null, maps to 0. For example
     * SSL_DHE_RSA_WITH_DES_CBC_SHA gives 19.
     */
    public static int cipherSuiteToCipher(CipherSuite cipherSuite)
    {
        if(cipherSuite == CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5)
           return 1;
        if(cipherSuite == CipherSuite.SSL_RSA_WITH_RC4_MD5)
           return 2;
        if(cipherSuite == CipherSuite.SSL_RSA_WITH_RC4_SHA)
           return 3;
        if(cipherSuite == CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5)
           return 4;
        if(cipherSuite == CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA)
           return 5;
        if(cipherSuite == CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA)
           return 6;
        if(cipherSuite == CipherSuite.SSL_RSA_WITH_DES_CBC_SHA)
           return 7;
        if(cipherSuite == CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA)
           return 8;
        if(cipherSuite == CipherSuite.SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA)
           return 12;
        if(cipherSuite == CipherSuite.SSL_DH_RSA_WITH_DES_CBC_SHA)
           return 13;
        if(cipherSuite == CipherSuite.SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA)
           return 14;
        if(cipherSuite == CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA)
           return 18;
        if(cipherSuite == CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA)
           return 19;
        if(cipherSuite == CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA)
           return 20;
        if(cipherSuite == CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5)
           return 21;
        if(cipherSuite == CipherSuite.SSL_DH_anon_WITH_RC4_MD5)
           return 22;
        if(cipherSuite == CipherSuite.SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA)
           return 23;
        if(cipherSuite == CipherSuite.SSL_DH_anon_WITH_DES_CBC_SHA)
           return 24;
        if(cipherSuite == CipherSuite.SSL_DH_anon_WITH_3DES_EDE_CBC_SHA)
           return 25;
        // 0 is the no-match result, so giving 0 to a real suite would make it indistinguishable
        // from an unknown one.
        return 0;
    }

    /**
     * Reverse of cipherSuiteToCipher; a code outside the nineteen mapped values, such as 0 or 10,
     * returns null, so callers must check before using the result.
     */
    public static CipherSuite cipherToCipherSuite(int cipher)
    {
        if(cipher == 1)
           return CipherSuite.SSL_RSA_EXPORT_WITH_RC4_40_MD5;
        if(cipher == 2)
           return CipherSuite.SSL_RSA_WITH_RC4_MD5;
        if(cipher == 3)
           return CipherSuite.SSL_RSA_WITH_RC4_SHA;
        if(cipher == 4)
           return CipherSuite.SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5;
        if(cipher == 5)
           return CipherSuite.SSL_RSA_WITH_IDEA_CBC_SHA;
        if(cipher == 6)
           return CipherSuite.SSL_RSA_EXPORT_WITH_DES40_CBC_SHA;
        if(cipher == 7)
           return CipherSuite.SSL_RSA_WITH_DES_CBC_SHA;
        if(cipher == 8)
           return CipherSuite.SSL_RSA_WITH_3DES_EDE_CBC_SHA;
        if(cipher == 12)
           return CipherSuite.SSL_DH_RSA_EXPORT_WITH_DES40_CBC_SHA;
        if(cipher == 13)
           return CipherSuite.SSL_DH_RSA_WITH_DES_CBC_SHA;
        if(cipher == 14)
           return CipherSuite.SSL_DH_RSA_WITH_3DES_EDE_CBC_SHA;
        if(cipher == 18)
           return CipherSuite.SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA;
        if(cipher == 19)
           return CipherSuite.SSL_DHE_RSA_WITH_DES_CBC_SHA;
        if(cipher == 20)
           return CipherSuite.SSL_DHE_RSA_WITH_3DES_EDE_CBC_SHA;
        if(cipher == 21)
           return CipherSuite.SSL_DH_anon_EXPORT_WITH_RC4_40_MD5;
        if(cipher == 22)
           return CipherSuite.SSL_DH_anon_WITH_RC4_MD5;
        if(cipher == 23)
           return CipherSuite.SSL_DH_anon_EXPORT_WITH_DES40_CBC_SHA;
        if(cipher == 24)
           return CipherSuite.SSL_DH_anon_WITH_DES_CBC_SHA;
        if(cipher == 25)
           return CipherSuite.SSL_DH_anon_WITH_3DES_EDE_CBC_SHA;
        return null;
    }
    

    /**
     * The names drop the SSL_ prefix and, for codes 2, 3 and 22, insert 128 after RC4, so
     * "RSA_WITH_RC4_128_MD5" does not match the constant name SSL_RSA_WITH_RC4_MD5; unmapped codes
     * give "UNKNOWN!" rather than null.
     */
    public static String cipherToString(int cipher)
    {
        if (cipher == 1) {
            return "RSA_EXPORT_WITH_RC4_40_MD5";
        }
        if (cipher == 2) {
            return "RSA_WITH_RC4_128_MD5";
        }
        if (cipher == 3) {
            return "RSA_WITH_RC4_128_SHA";
        }
        if (cipher == 4) {
            return "RSA_EXPORT_WITH_RC2_CBC_40_MD5";
        }
        if (cipher == 5) {
            return "RSA_WITH_IDEA_CBC_SHA";
        }
        if (cipher == 6) {
            return "RSA_EXPORT_WITH_DES40_CBC_SHA";
        }
        if (cipher == 7) {
            return "RSA_WITH_DES_CBC_SHA";
        }
        if (cipher == 8) {
            return "RSA_WITH_3DES_EDE_CBC_SHA";
        }
        if (cipher == 12) {
            return "DH_RSA_EXPORT_WITH_DES40_CBC_SHA";
        }
        if (cipher == 13) {
            return "DH_RSA_WITH_DES_CBC_SHA";
        }
        if (cipher == 14) {
            return "DH_RSA_WITH_3DES_EDE_CBC_SHA";
        }
        if (cipher == 18) {
            return "DHE_RSA_EXPORT_WITH_DES40_CBC_SHA";
        }
        if (cipher == 19) {
            return "DHE_RSA_WITH_DES_CBC_SHA";
        }
        if (cipher == 20) {
            return "DHE_RSA_WITH_3DES_EDE_CBC_SHA";
        }
        if (cipher == 21) {
            return "DH_anon_EXPORT_WITH_RC4_40_MD5";
        }
        if (cipher == 22) {
            return "DH_anon_WITH_RC4_128_MD5";
        }
        if (cipher == 23) {
            return "DH_anon_EXPORT_WITH_DES40_CBC_SHA";
        }
        if (cipher == 24) {
            return "DH_anon_WITH_DES_CBC_SHA";
        }
        if (cipher == 25) {
            return "DH_anon_WITH_3DES_EDE_CBC_SHA";
        } else {
            return "UNKNOWN!";
        }
    } 

    /**
     * True only when the code equals an entry of the FSSL list; 0 from an unknown suite counts as
     * anonymous only if that list holds 0.
     */
    public static boolean isAnonCipher(int cipher)
    {
        // The list is fetched on every call and scanned linearly; an empty list makes every code
        // non-anonymous.
        int[] adhCiphers = FSSL.get_ADH_ciphers();

        for(int i = 0; i < adhCiphers.length; i++) { 
            if(adhCiphers[i] == cipher) {
                return true;
            }
        }
        return false;
    }
}
