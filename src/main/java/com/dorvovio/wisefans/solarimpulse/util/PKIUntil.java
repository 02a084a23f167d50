/*
 * Creates a 2048-bit RSA key pair through a provider looked up by the name "BC" and builds a
 * PKCS#10 certificate signing request from it. The request's subject holds only an e-mail address,
 * it is signed with SHA1withRSA, and its DER encoding is returned as Base64. genPKCS10CSRBase64
 * chains genKeyPair into genCSRBase64 and keeps only the encoded request, so that key pair's
 * private key is lost after the call.
 */
package com.dorvovio.wisefans.solarimpulse.util;

import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.util.Hashtable;

import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.x509.X509Name;
import org.spongycastle.jce.PKCS10CertificationRequest;
import org.spongycastle.jce.X509Principal;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

public class PKIUntil {

    public static interface Security {
        public static final int KEY_SIZE_2048 = 2048;

        public static final String WISEID_KEY_ALIAS = "wiseid_key_alias";

        public static final String WISEID_KEYSTORE_NAME = "wiseid_keystore.jks";

        public static final String WISEID_KEY_PASSWORD = "secret";

        public static final String WISEID_KEYSTORE_PASSWORD = "secret";

        public interface KeyPairGenAlgNames {
            public static final String RSA = "RSA";
        }

        public interface ProviderNames {
            public static final String BC = "BC";
        }

        public interface CertificateTypes {
            public static final String X_509 = "X.509";
        }
    }
    public static final String SIG_ALG_NAME_SHA1withRSA = "SHA1withRSA";
    public static final String HASH_ALG_SHA1 = "SHA-1";
    public static final String CHARSET_NAME_UTF8 = "UTF-8";
    public static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";
    public static final String END_CERTIFICATE = "-----END CERTIFICATE-----";

    /**
     * Returns null if any step throws. Callers must check for null, and they cannot get the
     * private key that matches the returned request.
     */
    public static String genPKCS10CSRBase64(String email) {
        try {
            final KeyPair keyPair = genKeyPair();
            final String providerName = Security.ProviderNames.BC;

            return genCSRBase64(keyPair, providerName, email);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchProviderException e1) {
            e1.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String genCSRBase64(KeyPair keyPair, String providerName, String email) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
        @SuppressWarnings("deprecation")
        Hashtable<ASN1ObjectIdentifier, String> attrs = new Hashtable<ASN1ObjectIdentifier, String>();
        // Hashtable rejects null values, so a null email throws NullPointerException here, and
        // that exception is not among those caught by genPKCS10CSRBase64.
        attrs.put(X509Principal.EmailAddress, email);

        X509Name subject = new X509Name(attrs);

        String sigName = SIG_ALG_NAME_SHA1withRSA;
        // The null argument means the request carries no extra attributes. The private key signs
        // the request, and the public key is embedded in it.
        PKCS10CertificationRequest kpGen = new PKCS10CertificationRequest(sigName, subject, keyPair.getPublic(), null, keyPair.getPrivate(), providerName);


        byte[] bytes = kpGen.getEncoded();
        String cSRBase64 = new String(Base64.encode(bytes));
        return cSRBase64;
    }

    public static KeyPair genKeyPair() throws NoSuchAlgorithmException, NoSuchProviderException {
        String keyName = Security.KeyPairGenAlgNames.RSA;
        String providerName = Security.ProviderNames.BC;
        int keySize = Security.KEY_SIZE_2048;
        return genKeyPair(keyName, providerName, keySize);
    }

    public static KeyPair genKeyPair(String keyName, String providerName, int keySize) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Security.addProvider does nothing and returns -1 when a provider with the same name is
        // already installed, so calling this repeatedly is harmless.
        java.security.Security.addProvider(new BouncyCastleProvider());
        // The provider is looked up by name, and a name that is not registered throws
        // NoSuchProviderException.
        final KeyPairGenerator kpg = KeyPairGenerator.getInstance(keyName, providerName);
        kpg.initialize(keySize);
        return kpg.genKeyPair();

    }

}
