/*
 * Holds one trust-store entry: its alias, X.509 certificate, a key size computed in advance and
 * the store's creation date for the alias. Type, expiry and validity are read from the certificate
 * on each call.
 */
package com.renritor.model.security.truststore;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * A certificate of a trust store with its alias and the date it was stored.
 */
public class CertDescriptor {

    private final String alias;
    private final X509Certificate certificate;
    /**
     * Integer rather than int, because the key size is null when the key algorithm has no known
     * size.
     */
    private final Integer keySize;
    private final Date lastModifiedDate;

    public CertDescriptor(String alias, X509Certificate certificate, Integer keySize, Date lastModifiedDate) {
        this.alias = alias;
        this.certificate = certificate;
        this.keySize = keySize;
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getAlias() {
        return alias;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * The algorithm of the certificate's public key, e.g. RSA or EC.
     */
    public String getType() {
        return certificate.getPublicKey().getAlgorithm();
    }

    public Integer getKeySize() {
        return keySize;
    }

    public Date getExpiryDate() {
        return certificate.getNotAfter();
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    /**
     * checkValidity compares against the current time, so the result can change between calls. A
     * certificate that is not yet valid also counts as invalid.
     */
    public boolean isValid() {
        try {
            certificate.checkValidity();
            return true;
        } catch (CertificateException e) {
            return false;
        }
    }
}
