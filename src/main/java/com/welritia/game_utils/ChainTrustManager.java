package com.welritia.game_utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Puts the server chain into issuer order before handing it to the platform's default trust
 * manager.
 */
public final class ChainTrustManager implements X509TrustManager
{
    // the delegate trust manager we use
    private X509TrustManager _delegate = null;

    // initializes underlying trust manager instance - throws NoSuchAlgorithmException if no trust manager is found
    public ChainTrustManager() throws KeyStoreException, NoSuchAlgorithmException
    {
        // a trust manager factory instance
        TrustManagerFactory factory = null;

        // create the default instance initialized with a system provided keystore
        factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore selects the system's default trust store.
        factory.init((KeyStore)null);
        // assume first trust manager implementation is an instance of x509trustmanager
        TrustManager[] tm = factory.getTrustManagers();
        if (tm.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }
        // Throws ClassCastException if the first manager is not X509.
        this._delegate = (X509TrustManager)tm[0];

    }

    // delegate to the trust manager
    @Override
    public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException
    {
        this._delegate.checkClientTrusted(certs, authType);
    }

    // rearranges the certificate chain and then delegates to the trust manager
    @Override
    public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException
    {
        // reorder certificate chain
        if (certs.length > 1)
        {

            // sort certificates in the chain, stopping at the first certificate whose issuer is not in the chain
            int i = 0;
            // Sorts in place, so the caller's array is changed. Each pass moves the issuer of
            // certs[i] to slot i+1: [leaf, root, intermediate] becomes [leaf, intermediate, root].
            for (; i < certs.length; i++)
            {
                boolean issuerFound = false;
                for (int j = i + 1; j < certs.length; j++)
                {
                    if (certs[i].getIssuerDN().equals(certs[j].getSubjectDN()))
                    {
                        if (j != i + 1)
                        {
                            X509Certificate tempCert = certs[j];
                            certs[j] = certs[i + 1];
                            certs[i + 1] = tempCert;
                        }
                        issuerFound = true;
                        break;
                    }
                }
                // Stops at the first certificate whose issuer is not in the chain, and i then
                // points at it. If every link is found, i ends at the last index, so certs[i] is
                // always in range.
                if (!issuerFound)
                    break;
            }

            // the expiration date of signing certificate
            // certificate should be invalid if current date is greater than expiration date
            Date signingCertExpiration = null;

            // get last certificate of the sorted chain
            int lastCertIndex = i;
            // This is the end of the linked run, not necessarily the array's last element. Chains
            // of length 0 or 1 skip this block and reach the delegate unchanged.
            X509Certificate cert = certs[lastCertIndex];

            // determinate if cert is self-signed
            boolean isSelfSigned = cert.getSubjectDN().equals(cert.getIssuerDN());
            if (isSelfSigned)
                signingCertExpiration = cert.getNotAfter();

            // current date
            Date currentDate = new Date();

            // an expired self-signed signer is still passed to the delegate trust manager
            if ((signingCertExpiration != null) && (currentDate.after(signingCertExpiration)))
            {
                this._delegate.checkServerTrusted(certs, authType);
                return;
            }
        }

        // delegate this request to trust manager
        this._delegate.checkServerTrusted(certs, authType);
    }

    // returns an array of certificate authority certificates the delegate trust manager uses for authentication
    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return _delegate.getAcceptedIssuers();
    }
}
