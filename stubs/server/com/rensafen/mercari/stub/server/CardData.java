/*
 * Stands in for the payment provider's side of client-side card encryption: the key pair whose
 * public half the app encrypts card data with, and the decryption of what it sends
 * ("adyenan0_1_1$" + RSA-encrypted AES key + "$" + 12-byte IV and AES-CCM ciphertext, Base64),
 * giving the card's fields. AES-CCM comes from the Bouncy Castle provider (registered under the
 * app's host; taken from the class path otherwise).
 */
package com.rensafen.mercari.stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class CardData {

    private static final String PREFIX = "adyenan0_1_1$";

    private CardData() {
    }

    static KeyPair newKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String publicKey(KeyPair keys) {
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        return key.getPublicExponent().toString(16) + "|" + key.getModulus().toString(16);
    }

    /** The card's fields (number, cvc, holderName, expiryMonth, expiryYear, generationtime), or null when unreadable. */
    static JsonObject decrypt(KeyPair keys, String data) {
        if (data == null || !data.startsWith(PREFIX)) {
            return null;
        }
        String[] parts = data.substring(PREFIX.length()).split("\\$");
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            byte[] aesKey = rsa.doFinal(Base64.getMimeDecoder().decode(parts[0]));
            byte[] sealed = Base64.getMimeDecoder().decode(parts[1]);
            Cipher aes = Cipher.getInstance("AES/CCM/NoPadding", ccmProvider());
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(sealed, 0, 12)));
            byte[] plain = aes.doFinal(sealed, 12, sealed.length - 12);
            return new JsonParser().parse(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static Provider ccmProvider() throws ReflectiveOperationException {
        Provider bc = Security.getProvider("BC");
        return bc != null ? bc : (Provider) Class.forName("org.bouncycastle.jce.provider.BouncyCastleProvider")
                .getDeclaredConstructor().newInstance();
    }

    /** Whether the number passes the Luhn check digit. */
    static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : (d * 2 > 9 ? d * 2 - 9 : d * 2);
        }
        return number.length() >= 12 && sum % 10 == 0;
    }

    /** The card's brand, by its number's prefix, with the prefixes and names of the app's card types. */
    static String brand(String number) {
        String[][] brands = {{"visa", "4"}, {"mastercard", "5[0-5]"}, {"american_express", "3[47]"},
                {"discover", "6(?:011|5|4[4-9]|22(?:1(?:2[6-9]|[3-9]\\d)|[2-8]\\d{2}|9(?:[01]\\d|2[0-5])))"},
                {"jcb", "35(?:2[89]|[3-8]\\d)"}, {"dinersclub", "3(?:0[0-59]|[689])"}};
        for (String[] brand : brands) {
            if (number.matches(brand[1] + "\\d*")) {
                return brand[0];
            }
        }
        return "unknown";
    }
}
