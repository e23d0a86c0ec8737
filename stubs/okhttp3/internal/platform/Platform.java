// Stand-in for OkHttp's okhttp3.internal.platform.Platform: only the part certchain uses, the
// platform's certificate chain cleaner built from a trust manager's accepted issuers. (The real
// OkHttp returns its own cleaner type, so it does not fit certchain.CertificateChainCleaner.)
package okhttp3.internal.platform;

import java.io.UncheckedIOException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import certchain.BasicIssuerFinder;
import certchain.CertificateChainCleaner;
import certchain.IssuerFinder;

public class Platform {
    public static final Companion Companion = new Companion();

    private static final Platform PLATFORM = new Platform();

    public static final class Companion {
        private Companion() {
        }

        /**
         * The platform in use.
         */
        public Platform get() {
            return PLATFORM;
        }
    }

    /**
     * A cleaner that keeps only the certificates linking the leaf to a CA the trust manager accepts.
     */
    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        // This cleaner always follows the trust manager's accepted issuers; OkHttp's Android
        // platform builds its cleaner on the platform's X509TrustManagerExtensions when it can.
        return new BasicCleaner(new BasicIssuerFinder(trustManager.getAcceptedIssuers()));
    }

    private static final class BasicCleaner extends CertificateChainCleaner {
        private static final int MAX_SIGNERS = 9;

        private final IssuerFinder issuerFinder;

        BasicCleaner(IssuerFinder issuerFinder) {
            this.issuerFinder = issuerFinder;
        }

        /**
         * Follows the issuers from the leaf: a trusted CA when one signed the last certificate (done
         * once that CA is self-signed), otherwise the chain certificate that signed it. Certificates
         * that are no link are dropped.
         */
        @Override
        public List<Certificate> clean(List<? extends Certificate> chain, String hostname) {
            Deque<Certificate> queue = new ArrayDeque<>(chain);
            List<Certificate> result = new ArrayList<>();
            result.add(queue.removeFirst());
            boolean foundTrustedCertificate = false;

            followIssuerChain:
            for (int c = 0; c < MAX_SIGNERS; c++) {
                X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
                X509Certificate trustedCert = issuerFinder.findIssuer(toVerify);
                if (trustedCert != null) {
                    if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                        result.add(trustedCert);
                    }
                    if (signedBy(trustedCert, trustedCert)) {
                        return result;
                    }
                    foundTrustedCertificate = true;
                    continue;
                }
                Iterator<Certificate> i = queue.iterator();
                while (i.hasNext()) {
                    X509Certificate signingCert = (X509Certificate) i.next();
                    if (signedBy(toVerify, signingCert)) {
                        i.remove();
                        result.add(signingCert);
                        continue followIssuerChain;
                    }
                }
                if (foundTrustedCertificate) {
                    return result;
                }
                // The SSLPeerUnverifiedException comes wrapped in an UncheckedIOException, here
                // and for a chain that is too long; OkHttp's BasicCertificateChainCleaner throws
                // it unwrapped, so callers catch a different type.
                throw new UncheckedIOException(new SSLPeerUnverifiedException(
                        "Failed to find a trusted cert that signed " + toVerify.getSubjectX500Principal()));
            }
            throw new UncheckedIOException(new SSLPeerUnverifiedException("Certificate chain too long: " + result));
        }

        private static boolean signedBy(X509Certificate toVerify, X509Certificate signingCert) {
            if (!toVerify.getIssuerX500Principal().equals(signingCert.getSubjectX500Principal())) {
                return false;
            }
            try {
                toVerify.verify(signingCert.getPublicKey());
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
