/*
 * Builds a small EC certificate hierarchy in memory with the Bouncy Castle generator: a root, an
 * intermediate signed by the root and a leaf signed by the intermediate, plus an impostor root
 * with the root's name but another key and an unrelated self-signed certificate. trusting loads
 * chosen CAs into an empty key store and takes the JVM's default trust manager over it; clean asks
 * the chain cleaner built from that manager to reorder and prune a presented chain for a fixed
 * host name. The issuer finder is tested alone to show it matches by signature, not by subject
 * name.
 */
package certchain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Test;

public class CertificateChainCleanerTest {
    /**
     * Key pairs are made once when the class loads; each issuer's private key signs the
     * certificates below it.
     */
    private static final KeyPair ROOT_KEYS = keys();
    private static final KeyPair INTERMEDIATE_KEYS = keys();
    private static final X509Certificate ROOT = cert("CN=Root", ROOT_KEYS, "CN=Root", ROOT_KEYS.getPrivate());
    private static final X509Certificate INTERMEDIATE = cert("CN=Intermediate", INTERMEDIATE_KEYS, "CN=Root", ROOT_KEYS.getPrivate());
    private static final X509Certificate LEAF = cert("CN=kiosk.local", keys(), "CN=Intermediate", INTERMEDIATE_KEYS.getPrivate());
    private static final KeyPair OTHER_KEYS = keys();
    /** Same subject as the root, other key. */
    private static final X509Certificate IMPOSTOR = cert("CN=Root", OTHER_KEYS, "CN=Root", OTHER_KEYS.getPrivate());
    private static final X509Certificate UNRELATED = cert("CN=Other", OTHER_KEYS, "CN=Other", OTHER_KEYS.getPrivate());

    /**
     * A 256-bit EC key pair; checked exceptions are rethrown unchecked so static field
     * initializers can call this.
     */
    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static X509Certificate cert(String subject, KeyPair subjectKeys, String issuer, PrivateKey issuerKey) {
        try {
            X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
            // Serials from nanoTime keep certificates distinct, and validity runs from 60,000 ms
            // before now to 86,400,000 ms, one day, after, so the certificates are current
            // whenever the tests run.
            generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
            generator.setSubjectDN(new X500Principal(subject));
            generator.setIssuerDN(new X500Principal(issuer));
            generator.setNotBefore(new Date(System.currentTimeMillis() - 60_000));
            generator.setNotAfter(new Date(System.currentTimeMillis() + 86_400_000));
            generator.setPublicKey(subjectKeys.getPublic());
            generator.setSignatureAlgorithm("SHA256withECDSA");
            // Signs with the issuer's private key, then re-parses the DER through
            // CertificateFactory so the test holds the JVM's own X509Certificate objects.
            byte[] der = generator.generate(issuerKey).getEncoded();
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static X509TrustManager trusting(X509Certificate... cas) throws Exception {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with a null stream gives an empty store, filled with entries named ca0, ca1 and
        // so on.
        store.load(null, null);
        for (int i = 0; i < cas.length; i++) {
            store.setCertificateEntry("ca" + i, cas[i]);
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        // The cast takes the first trust manager the default factory returns to be an
        // X509TrustManager.
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    private static List<?> clean(X509TrustManager trustManager, X509Certificate... chain) {
        return CertificateChainCleaner.Companion.fromTrustManager(trustManager).clean(Arrays.asList(chain), "kiosk.local");
    }

    @Test
    public void chainIsRebuiltFromTheLeafToATrustedRoot() throws Exception {
        // UNRELATED is dropped and the chain is ordered from leaf up to the trusted root, which
        // was not among the presented certificates.
        assertEquals(Arrays.asList(LEAF, INTERMEDIATE, ROOT), clean(trusting(ROOT), LEAF, UNRELATED, INTERMEDIATE));
        // A trusted CA that is not self-signed ends the chain when no certificate signed it.
        assertEquals(Arrays.asList(LEAF, INTERMEDIATE), clean(trusting(INTERMEDIATE), LEAF));
    }

    @Test
    public void issuerFinderReturnsOnlyTheCaThatSigned() {
        // IMPOSTOR has the root's subject but another key, so it is passed over for INTERMEDIATE,
        // whose signature only ROOT's key verifies.
        BasicIssuerFinder finder = new BasicIssuerFinder(IMPOSTOR, ROOT);
        assertSame(ROOT, finder.findIssuer(INTERMEDIATE));
        assertNull(new BasicIssuerFinder(IMPOSTOR).findIssuer(INTERMEDIATE));
        // Neither CA signed the leaf; its issuer, INTERMEDIATE, is not in this finder.
        assertNull(finder.findIssuer(LEAF));
        // Equality does not depend on the order the CAs were given in.
        assertEquals(new BasicIssuerFinder(ROOT, IMPOSTOR), finder);
    }
}
