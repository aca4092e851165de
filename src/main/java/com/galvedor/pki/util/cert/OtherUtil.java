/*
 * Static RSA helpers for certificate work: comparing key moduli, drawing random serial numbers and
 * six-character keystore passwords, and encrypting a session key. The session key is encrypted for
 * the public key of a PKCS#10 request or an X.509 certificate. Both encryption methods build the
 * padded block by hand, filling it through randomNonZeroByte, before passing it to a BC RSA
 * cipher.
 */
package com.galvedor.pki.util.cert;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.interfaces.RSAKey;
import java.util.Date;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class OtherUtil 
{

	protected static Logger logger = Logger.getLogger(OtherUtil.class);
	
	
	public static boolean isKeyMatch(PrivateKey privateKey, PublicKey publicKey) throws Exception

	{

		// The generator is discarded. The call only fails if no BC provider with RSA is
		// registered.
		KeyPairGenerator.getInstance("RSA", "BC");

		// Both keys must implement RSAKey. Only the moduli are compared, not the exponents.
		BigInteger n1 = ((RSAKey) privateKey).getModulus();

		BigInteger n2 = ((RSAKey) publicKey).getModulus();
		

		if (n1.equals(n2))

			return true;		

		return false;		

	}
	
	public static synchronized BigInteger generatorSerialNumber() throws Exception {
		
		byte serno[] = new byte[8];
		SecureRandom random = new SecureRandom();
		random.setSeed((new Date()).getTime());
		random.nextBytes(serno);
		// Eight bytes are read as a signed number and made non-negative, giving a serial from 0 to
		// 2^63. All-0xFF bytes give -1, hence 1.
		return (new BigInteger(serno)).abs();
	}
	
	
	public static synchronized String generatorKeyStorePassword() throws Exception {		
		
		byte[] psBuf = new byte[8];
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.nextBytes(psBuf);
        byte[] psBufEncoded = Base64.encode(psBuf);
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<psBufEncoded.length;i++)
            sb.append((char)psBufEncoded[i]);
        
    	// Eight bytes encode to twelve Base64 characters ending in '=', so the six kept are all
    	// letters, digits, '+' or '/'.
    	return sb.toString().substring(0, 6);
	}
	
	public static String encryptSessionKeyWithPKCS10(byte[] p10,String sessionKey) throws Exception
	{
		installBCProvider();
		PKCS10CertRequestUtil instance= PKCS10CertRequestUtil.getInstance(p10,false);
		PublicKey pubKey=instance.getPKCS10CertRequestPublicKey();
		SecureRandom srandData = new SecureRandom();
		Cipher c = Cipher.getInstance("RSA", new BouncyCastleProvider());
		
		// The block has one byte per 8 modulus bits, rounded up, e.g. 256 for 2048 bits. It is
		// laid out as in PKCS#1 v1.5 encryption: 00 02, nonzero filler, 00, then the key bytes.
		// With a 6-byte key, the filler takes indices 2 to 248, the 00 sits at 249 and the key at
		// 250 to 255. A key longer than the block length minus 3 throws
		// ArrayIndexOutOfBoundsException.
		byte[] data=new byte[(((RSAKey) pubKey).getModulus().bitLength()+7)/8];

		data[0]=0x00;
		data[1]=0x02;

		int i=0,j;

		byte[] source=sessionKey.getBytes();
		
		
		for(i=2;i<data.length-source.length-1;i++) data[i]=randomNonZeroByte(srandData);

		data[i++]=0x00;
		for(j=0;j<source.length;j++){
			
			data[i]=source[j];
			i++;
			
		}
		c.init(Cipher.ENCRYPT_MODE, pubKey, srandData);
		return new String(Base64.encode(c.doFinal(data)));
		}
	
	public static byte[] encryptSessionKeyWithCert(byte[] cert,String sessionKey) throws Exception
	{   
		byte[] certBuff = cert;
		if (certBuff == null) {
			// A null cert falls back to a certificate file at a fixed local path.
			FileInputStream file = new FileInputStream("e:/cert.cer");
			certBuff = new byte[file.available()];
			file.read(certBuff);
			file.close();
		}
		X509CertUtil certUtil = X509CertUtil.getInstance(certBuff);
		
		
		PublicKey pubKey=certUtil.getCertPublicKey();
		SecureRandom srandData = new SecureRandom();
		
		Cipher c = Cipher.getInstance("RSA", new BouncyCastleProvider());
		
		// Builds the same block as encryptSessionKeyWithPKCS10, but the ciphertext is returned
		// raw, not as Base64 text.
		byte[] data=new byte[(((RSAKey) pubKey).getModulus().bitLength()+7)/8];

		data[0]=0x00;
		data[1]=0x02;

		int i=0,j;

		byte[] source=sessionKey.getBytes();
		for(i=2;i<data.length-source.length-1;i++) data[i]=randomNonZeroByte(srandData);
     
		data[i++]=0x00;
		for(j=0;j<source.length;j++){
			
			data[i]=source[j];
			i++;
			
		}
        
            
		c.init(Cipher.ENCRYPT_MODE, pubKey, srandData);
      	return  c.doFinal(data);

		
	}
    /**
     * Bytes are redrawn until nonzero, since a zero would be taken as the separator before the
     * key.
     */
    private static byte randomNonZeroByte(SecureRandom random) {
        byte[] b = new byte[1];
        do {
            random.nextBytes(b);
        } while (b[0] == 0);
        return b[0];
    }

    public static void installBCProvider() {
        // addProvider returns -1 when BC is already installed. That copy is then removed and a
        // fresh one added, and only a second failure is logged.
        if(Security.addProvider(new BouncyCastleProvider()) < 0) {
            Security.removeProvider("BC");
            if(Security.addProvider(new BouncyCastleProvider()) < 0) {
                logger.error("Cannot even install BC provider again!");
            }
        }
    }
	
	public static void main(String[] args) throws Exception{

		byte[] result = encryptSessionKeyWithCert(null,"111111");
		FileOutputStream file = new FileOutputStream("e:/1.dat");
	    file.write(result);
	    file.close();
	    System.out.println("ok");
		
	}

}
