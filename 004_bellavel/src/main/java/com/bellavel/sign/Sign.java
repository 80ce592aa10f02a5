/*
 * Reads a CMS signed-data (PKCS#7) stream and writes the signed content it wraps to the output
 * stream.
 */
package com.bellavel.sign;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Security;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Sign 
{

    public static void getClearText(InputStream p7zData, OutputStream clearData) throws IOException, CMSException
    {
        // Runs on every call; Security.addProvider returns -1 and changes nothing when the
        // provider is already installed.
        Security.addProvider(new BouncyCastleProvider()); 
        CMSSignedData cms = new CMSSignedData(p7zData);
        cms.getSignedContent().write(clearData);
    }
}
