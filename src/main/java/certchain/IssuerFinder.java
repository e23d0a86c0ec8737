package certchain;

import java.security.cert.X509Certificate;

/**
 * Finds the trusted CA certificate that signed a certificate.
 */
public interface IssuerFinder {
    /**
     * Returns the trusted CA certificate that signed the given certificate, or null if none did.
     */
    X509Certificate findIssuer(X509Certificate cert);
}
