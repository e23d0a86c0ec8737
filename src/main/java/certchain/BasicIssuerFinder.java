package certchain;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

/**
 * A basic implementation of {@link IssuerFinder} that looks up the trusted CA certificates whose
 * subject matches the issuer of the certificate to verify, and returns the first of them that
 * signed it.
 */
public final class BasicIssuerFinder implements IssuerFinder {
    /**
     * Keyed by each CA's subject, since a certificate's issuer must equal that subject for the CA
     * to be a candidate.
     */
    private final Map<X500Principal, Set<X509Certificate>> certsByIssuer;

    /**
     * @param caCerts the list of trusted CA certificates
     */
    public BasicIssuerFinder(final X509Certificate... caCerts) {
        Intrinsics.checkNotNullParameter(caCerts, "caCerts");

        // Create a mapping of Issuer to CAs
        final Map<X500Principal, Set<X509Certificate>> certsByIssuer = new LinkedHashMap<>();

        for (final X509Certificate caCert : caCerts) {
            final X500Principal subject = caCert.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subject, "caCert.subjectX500Principal");
            Set<X509Certificate> issuedBy = certsByIssuer.get(subject);

            if (issuedBy == null) {
                issuedBy = new LinkedHashSet<>();
                certsByIssuer.put(subject, issuedBy);
            }
            issuedBy.add(caCert);
        }

        this.certsByIssuer = certsByIssuer;
    }

    /**
     * Returns the first candidate, in constructor order, whose public key verifies the signature,
     * or null when no subject matches or none verifies.
     */
    @Override
    public X509Certificate findIssuer(final X509Certificate cert) {
        Intrinsics.checkNotNullParameter(cert, "cert");

        // Check if this cert was issued by any applicable issuers
        final Set<X509Certificate> applicableIssuers = certsByIssuer.get(cert.getIssuerX500Principal());

        if (applicableIssuers != null) {
            for (final X509Certificate caCert : applicableIssuers) {
                boolean verified;
                // Any exception from verify counts as not signed by this CA, so the search moves
                // on to the next candidate.
                try {
                    cert.verify(caCert.getPublicKey());
                    verified = true;
                } catch (Exception e) {
                    verified = false;
                }
                if (verified) {
                    return caCert;
                }
            }
        }
        return null;
    }

    @Override
    public boolean equals(final Object obj) {
        return ((obj == this) ||
                ((obj instanceof BasicIssuerFinder)
                        && (Intrinsics.areEqual(((BasicIssuerFinder) obj).certsByIssuer, this.certsByIssuer))));
    }

    /**
     * Depends only on the CA map's contents, not on the order the CAs were given.
     */
    @Override
    public int hashCode() {
        return certsByIssuer.hashCode();
    }
}
