package stubserver;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;

/**
 * The digital ID service: signs a PKCS#10 request (base64 DER, as the app sends it) with the
 * stand-in's own CA key, made when first needed, and returns the certificate in PEM.
 */
final class CertIssuer {
    private static final X500Name CA_NAME = new X500Name("CN=Stub Digital ID CA, O=Stand-in");
    private static KeyPair sCaKeys;
    private static long sSerial = System.currentTimeMillis();

    private CertIssuer() {
    }

    static synchronized String issue(String csrBase64) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(csrBase64));
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
            throw new IllegalArgumentException("bad signature");
        }
        if (sCaKeys == null) {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            sCaKeys = kpg.generateKeyPair();
        }
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder b = new X509v3CertificateBuilder(CA_NAME, BigInteger.valueOf(++sSerial),
                new Date(now - 60000L), new Date(now + 365L * 24 * 3600 * 1000), csr.getSubject(), csr.getSubjectPublicKeyInfo());
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(sCaKeys.getPrivate());
        X509CertificateHolder cert = b.build(signer);
        String body = Base64.getMimeEncoder(64, "\n".getBytes("US-ASCII")).encodeToString(cert.getEncoded());
        return "-----BEGIN CERTIFICATE-----\n" + body + "\n-----END CERTIFICATE-----";
    }
}
