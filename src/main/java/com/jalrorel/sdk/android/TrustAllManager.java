/*
 * An X509TrustManager that looks up the platform's default trust manager on each client or server
 * check and forwards the check to it. It reports no accepted issuers of its own.
 */
package com.jalrorel.sdk.android;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class TrustAllManager implements X509TrustManager {
  @Override
  public final void checkServerTrusted(X509Certificate chain[], String authType)
      throws CertificateException {
    platformManager().checkServerTrusted(chain, authType);
  }
  @Override
  public final void checkClientTrusted(X509Certificate chain[], String authType)
      throws CertificateException {
    platformManager().checkClientTrusted(chain, authType);
  }
  @Override
  public final X509Certificate[] getAcceptedIssuers() {
    return null;
  }

  // Certificate validation is delegated to the platform's default trust store.
  private static X509TrustManager platformManager() throws CertificateException {
    try {
      final TrustManagerFactory factory =
          TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the system's default trusted certificates.
      factory.init((KeyStore) null);
      final TrustManager[] managers = factory.getTrustManagers();
      for (int i = 0; i < managers.length; i++)
        if (managers[i] instanceof X509TrustManager) return (X509TrustManager) managers[i];
    } catch (final GeneralSecurityException e) {
      // Lookup failures surface as CertificateException, which fails the check that triggered
      // them.
      throw new CertificateException(e);
    }
    throw new CertificateException("No X509TrustManager available");
  }
}
