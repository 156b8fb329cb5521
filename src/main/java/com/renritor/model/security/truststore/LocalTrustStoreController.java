/*
 * Manages the trust stores listed in KeyStoreRegistry through one shared instance. Each store id
 * maps to a file: the local id to truststore.p12 in the workspace metadata's security folder, and
 * the JDK id to the runtime's cacerts; any other id is an error. getTrustStoreInstance loads that
 * file, or returns an empty PKCS12 store when the file does not exist yet. The caller then passes
 * that same KeyStore object, with its id, to addCertificates or removeCertificate. These change
 * the store in memory, check the registry's modifiable flag and write the whole store back to the
 * id's file.
 */
package com.renritor.model.security.truststore;

import com.renritor.model.security.truststore.keystore.KeyStoreDescriptor;
import com.renritor.model.security.truststore.keystore.KeyStoreRegistry;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

/**
 * Loads the trust stores of the registry, lists their certificates and adds or removes certificates of the
 * modifiable ones, saving the store file after each change.
 */
public class LocalTrustStoreController {

    public static final LocalTrustStoreController INSTANCE = new LocalTrustStoreController();

    public static final String PREF_TRUST_STORE_ID = "security.truststore.id";

    // Trust stores hold public certificates only; the password guards the file's integrity, as with the JDK's one.
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    /**
     * An unset or empty preference selects the local store.
     */
    public String resolveKeyStoreIdFromPreferenceStore(DBPPreferenceStore store) {
        String id = store.getString(PREF_TRUST_STORE_ID);
        return CommonUtils.isEmpty(id) ? KeyStoreRegistry.LOCAL_TRUST_STORE_ID : id;
    }

    public KeyStore getTrustStoreInstance(String id) throws DBException {
        Path path = getKeyStorePath(id);
        try {
            // A missing file is not an error: the local store is written only on its first change,
            // so until then an empty in-memory store is returned.
            if (Files.exists(path)) {
                return KeyStore.getInstance(path.toFile(), STORE_PASSWORD);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // load(null, null) initializes an empty store; without it the KeyStore throws on any
            // later use.
            keyStore.load(null, null);
            return keyStore;
        } catch (IOException | GeneralSecurityException e) {
            throw new DBException("Cannot load trust store " + path, e);
        }
    }

    public List<CertDescriptor> getCertificates(KeyStore keyStore) throws DBException {
        List<CertDescriptor> result = new ArrayList<>();
        // A null store gives an empty list rather than an error.
        if (keyStore == null) {
            return result;
        }
        try {
            for (String alias : Collections.list(keyStore.aliases())) {
                // Aliases whose certificate is null or is not X.509 are skipped.
                if (keyStore.getCertificate(alias) instanceof X509Certificate cert) {
                    result.add(new CertDescriptor(alias, cert, getKeySize(cert.getPublicKey()), keyStore.getCreationDate(alias)));
                }
            }
        } catch (GeneralSecurityException e) {
            throw new DBException("Cannot read certificates", e);
        }
        return result;
    }

    /**
     * Stores every X.509 certificate of a PEM or DER file: the first under the alias, the next ones under alias-1,
     * alias-2 and so on, then saves the store.
     */
    public List<X509Certificate> addCertificates(String id, KeyStore keyStore, String alias, Path file) throws DBException {
        List<X509Certificate> certs = new ArrayList<>();
        try (InputStream in = Files.newInputStream(file)) {
            // generateCertificates reads every certificate in the stream, so a PEM bundle or a
            // chain yields several.
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                certs.add((X509Certificate) cert);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new DBException("Cannot read certificates from " + file, e);
        }
        // An empty or certificate-free file is refused before anything is checked or written.
        if (certs.isEmpty()) {
            throw new DBException("No certificate found in " + file);
        }
        // Modifiability is checked only after parsing, so a bad file is reported even for a
        // read-only store. The store is not touched until both checks pass.
        checkModifiable(id);
        try {
            for (int i = 0; i < certs.size(); i++) {
                // Example: alias ca and a file with three certificates store ca, ca-1 and ca-2. An
                // existing certificate entry under one of these aliases is overwritten.
                keyStore.setCertificateEntry(i == 0 ? alias : alias + "-" + i, certs.get(i));
            }
        } catch (GeneralSecurityException e) {
            throw new DBException("Cannot add certificate", e);
        }
        // Writes the whole store, not just the new entries.
        save(id, keyStore);
        return certs;
    }

    public void removeCertificate(String id, KeyStore keyStore, String alias) throws DBException {
        // Checked first, so a read-only store is not changed in memory either.
        checkModifiable(id);
        try {
            keyStore.deleteEntry(alias);
        } catch (GeneralSecurityException e) {
            throw new DBException("Cannot remove certificate " + alias, e);
        }
        save(id, keyStore);
    }

    private void save(String id, KeyStore keyStore) throws DBException {
        Path path = getKeyStorePath(id);
        try {
            // Creates the security folder on the first save of the local store.
            Files.createDirectories(path.getParent());
            // Opening the stream truncates the file, so the file ends up holding exactly the
            // in-memory store.
            try (OutputStream out = Files.newOutputStream(path)) {
                keyStore.store(out, STORE_PASSWORD);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new DBException("Cannot save trust store " + path, e);
        }
    }

    private void checkModifiable(String id) throws DBException {
        KeyStoreDescriptor descriptor = KeyStoreRegistry.getInstance().getKeyStoreById(id);
        // An unknown id counts as read-only too; with the registry as it stands, only the local
        // store passes.
        if (descriptor == null || !descriptor.isModifiable()) {
            throw new DBException("Trust store " + id + " is read-only");
        }
    }

    private Path getKeyStorePath(String id) throws DBException {
        if (KeyStoreRegistry.LOCAL_TRUST_STORE_ID.equals(id)) {
            return DBWorkbench.getPlatform().getWorkspace().getMetadataFolder().resolve("security").resolve("truststore.p12");
        }
        if (KeyStoreRegistry.JDK_TRUST_STORE_ID.equals(id)) {
            // java.home is the running runtime's home, so this is the cacerts file of the JVM the
            // program runs on.
            return Path.of(System.getProperty("java.home"), "lib", "security", "cacerts");
        }
        throw new DBException("Unknown trust store: " + id);
    }

    /**
     * Returns the bit length of the parameter that sets the key's strength: the RSA modulus, the
     * EC group order or the DSA prime p. For example, a 2048-bit RSA key gives 2048 and a P-256 EC
     * key gives 256. Other key types give null.
     */
    private static Integer getKeySize(Key key) {
        if (key instanceof RSAKey rsa) {
            return rsa.getModulus().bitLength();
        }
        if (key instanceof ECKey ec) {
            return ec.getParams().getOrder().bitLength();
        }
        if (key instanceof DSAKey dsa) {
            return dsa.getParams().getP().bitLength();
        }
        return null;
    }
}
