/*
 * Checks the account jobs' rules without starting the program: the e-mail, contact and password
 * patterns, the conversion of region text into table indexes, the zodiac sign of a birthday, and
 * the request ciphers, measured against the JDK's MD5, DES and RSA.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The rules under the account jobs: the field patterns, the region and zodiac tables, the request ciphers. */
public class AccountRulesTest {
    static final String CONTACT = "^[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z0-9]{2,})$";

    @Test
    public void accountEmailContactEmailAndNewPasswordPatterns() {
        assertTrue(LoginScreen.isValidEmail("tom@mail.example"));
        // isValidEmail accepts an address ending in a dot after "@", yet rejects one that has no
        // dot after "@".
        assertTrue(LoginScreen.isValidEmail("a.b+c@x."));
        assertFalse(LoginScreen.isValidEmail("tom@mail"));
        assertFalse(LoginScreen.isValidEmail("@mail.example"));
        assertFalse(LoginScreen.isValidEmail("to m@mail.example"));
        RegexMatcher contact = new RegexMatcher(CONTACT, (byte) 0);
        assertTrue(contact.matches("a.b@mail.example"));
        assertFalse(contact.matches("a@b.c"));
        assertFalse(contact.matches("a..b@mail.example"));
        // 6 to 16 letters or digits, so 5 or 17 characters fail, and so does any symbol.
        RegexMatcher password = new RegexMatcher("[a-zA-Z0-9]{6,16}", (byte) 0);
        assertTrue(password.matches("abc123"));
        assertTrue(password.matches("abcdefghij123456"));
        assertFalse(password.matches("abc12"));
        assertFalse(password.matches("abcdefghij1234567"));
        assertFalse(password.matches("abc12!"));
    }

    @Test
    public void regionTextToTableIndexes() {
        RegionIndex r = AccountScreen.toRegionIndex("江苏,苏州");
        assertEquals(10, r.province);
        assertEquals(1, r.city);
        // Text whose city, comma or province cannot be matched maps to index 0 for both, which the
        // test folds into one number that is zero for 0,0.
        String[] zero = { "江苏,火星", "江苏", "", null, "火星,苏州" };
        for (int i = 0; i < zero.length; i++) {
            r = AccountScreen.toRegionIndex(zero[i]);
            assertEquals(zero[i], 0, r.province * 100 + r.city);
        }
    }

    @Test
    public void zodiacFromTheBirthday() {
        AccountScreen s = new AccountScreen();
        // The sign changes between 2000-1-19 (9) and 2000-1-20 (10); 1999-12-22 also gives 9;
        // index 0 begins at 2001-3-21, the day after 2001-3-20 (11); and a blank birthday gives 0.
        String[][] cases = { { "1988-8-8", "4" }, { "2000-1-19", "9" }, { "2000-1-20", "10" }, { "1999-12-22", "9" },
                { "2001-3-20", "11" }, { "2001-3-21", "0" }, { " ", "0" } };
        for (int i = 0; i < cases.length; i++) {
            s.updateZodiac(cases[i][0]);
            assertEquals(cases[i][0], cases[i][1], s.zodiacIndex);
        }
    }

    @Test
    public void loginPasswordAndRegisterCiphersMatchTheStandardOnes() throws Exception {
        // BigInteger's hex drops leading zeros, so the digest is padded with zeros to 32
        // characters before the comparison.
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest("abc123".getBytes("UTF-8"))).toString(16);
        assertEquals(String.format("%32s", md5).replace(' ', '0'), HashUtil.hash("abc123"));
        // The first 8 hex characters of the MD5 give 8 UTF-8 bytes, the length of a DES key.
        String key = HashUtil.hash("abc123").substring(0, 8);
        Encryptor des = new Encryptor();
        des.setKey(key);
        Cipher jce = Cipher.getInstance("DES/ECB/PKCS5Padding");
        jce.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "DES"));
        for (String text : new String[] { "T=5f3a&R=123456", "newpwd=xyz78901" }) {
            assertEquals(HashUtil.toHex(jce.doFinal(text.getBytes("UTF-8"))), des.encrypt(text));
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair pair = g.generateKeyPair();
        RsaEncryptor rsa = new RsaEncryptor();
        // The modulus is passed in hex, and "10001" is hex for the exponent 65537.
        rsa.setKey(((RSAPublicKey) pair.getPublic()).getModulus().toString(16), "10001");
        String sent = rsa.encrypt("uid=100001&name=tom@mail.example&passwd=abc123");
        // A 1024-bit key gives a 128-byte block, which is 256 hex characters.
        assertEquals(256, sent.length());
        Cipher dec = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        dec.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] block = new BigInteger(sent, 16).toByteArray();
        byte[] exact = new byte[128];
        // toByteArray can return 129 bytes, with a leading sign byte, or fewer than 128 bytes; the
        // copy right-aligns the value into exactly 128 bytes, so 129 bytes copy from offset 1, and
        // 127 bytes land at offset 1.
        System.arraycopy(block, Math.max(0, block.length - 128), exact, Math.max(0, 128 - block.length), Math.min(128, block.length));
        assertEquals("uid=100001&name=tom@mail.example&passwd=abc123", new String(dec.doFinal(exact), "UTF-8"));
    }
}
