/*
 * Wraps a java.security.KeyStore and reads certificate chains, certificates and PKCS12 private
 * keys from it by alias. The static getInstance methods pass an existing wrapper through, wrap a
 * KeyStore object, or load a store from bytes and a password, with JKS as the default type.
 * Failures are logged and rethrown as IllegalArgumentException, so callers see one unchecked type
 * for missing aliases, wrong store types and bad passwords.
 */
package com.galvedor.pki.util.cert;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class KeyStoreUtil {
	
	protected  Logger logger = Logger.getLogger(getClass());
	
	KeyStore keyStore;
	
	
	/**
	 * An existing wrapper is returned unchanged and a KeyStore is wrapped as JKS. Anything else,
	 * null included, raises IllegalArgumentException.
	 */
	public static KeyStoreUtil getInstance(Object obj) {

        if (obj instanceof KeyStoreUtil)
            return (KeyStoreUtil) obj;
        if (obj instanceof KeyStore) {
    		return new KeyStoreUtil((KeyStore) obj,"JKS");	

        }
            
        throw new IllegalArgumentException("unknown object in factory");
	}
    public static KeyStoreUtil getInstance(Object obj,String type) {

        if (obj instanceof KeyStoreUtil)
            return (KeyStoreUtil) obj;
        if (obj instanceof KeyStore)
        	
    		return new KeyStoreUtil((KeyStore) obj,type);	
        throw new IllegalArgumentException("unknown object in factory");
	}
	
	public static KeyStoreUtil getInstance(byte[] keystoreBytes,char[] keystorePassword) {
        ByteArrayInputStream infile = new ByteArrayInputStream(keystoreBytes); 
        return new KeyStoreUtil(infile,keystorePassword,"JKS");
    }

	public static KeyStoreUtil getInstance(byte[] keystoreBytes,char[] keystorePassword,String type) {
        ByteArrayInputStream infile = new ByteArrayInputStream(keystoreBytes); 
        return new KeyStoreUtil(infile,keystorePassword,type);
    }
	
	public static KeyStoreUtil getInstance(byte[] keystoreBytes,char[] keystorePassword,String type,String provider) {
        ByteArrayInputStream infile = new ByteArrayInputStream(keystoreBytes); 
        return new KeyStoreUtil(infile,keystorePassword,type,provider);
    }

	
	
	   
	/**
	 * A wrong password or bytes in another format fail in load. The failure is logged and rethrown
	 * with the cause's message appended.
	 */
	public KeyStoreUtil(ByteArrayInputStream in,char[] keystorePassword,String type){
		
			try {
				keyStore = KeyStore.getInstance(type);
				keyStore.load(in,keystorePassword);
			} catch (Exception e) {
				logger.error("构造函数异常：读入字节流错误");
				throw new IllegalArgumentException("读入字节流错误"+e.getMessage());
			}
	}
	
	public KeyStoreUtil(ByteArrayInputStream in,char[] keystorePassword,String type,String provider){
		CertSignUtil.installBCProvider();
		try {
			// An unregistered provider name makes getInstance throw, which is reported as the same
			// read error.
			keyStore = KeyStore.getInstance(type,provider);
			keyStore.load(in,keystorePassword);
		} catch (Exception e) {
			logger.error("构造函数异常：读入字节流错误");
			throw new IllegalArgumentException("读入字节流错误"+e.getMessage());
		}
}




	




	/**
	 * The branches only check that a JKS store, or a PKCS12 store from BC, can be created. Their
	 * instance is then replaced by obj, so the wrapper holds the object passed in. Other types
	 * skip the check, and a null type throws NullPointerException.
	 */
	public KeyStoreUtil(KeyStore obj,String type){
		CertSignUtil.installBCProvider();
		
		if(type.equals("JKS")){
			try {
				
				
				keyStore = KeyStore.getInstance(type);			
			} catch (KeyStoreException e) {
    			logger.error("构造函数异常：KeyStore实例化错误");
    			throw new IllegalArgumentException("KeyStore实例化错误"+e.getMessage());
			}
  
		}else if(type.equals("PKCS12")){
			try {
				keyStore = KeyStore.getInstance(type,"BC");
				
				
			} catch (Exception e) {
    			logger.error("构造函数异常：KeyStore实例化错误");
    			throw new IllegalArgumentException("KeyStore实例化错误"+e.getMessage());
			}
		}
		keyStore = obj;
		
		
		
		
	}
	
	public String getKeyStoreType(){
		return keyStore.getType();
	}
	
	

	public Certificate[] getCertificateChain(String alias){
		
		
		try {
			
			// An unloaded store makes containsAlias throw KeyStoreException, which is reported
			// here as a missing alias.
			if (!keyStore.containsAlias(alias)) 				
			      throw new Exception ("the alias not exist");
			
		} catch (Exception e1){
			logger.error("获取证书链异常：不存在如此别名");
			throw new IllegalArgumentException("不存在如此别名"+e1.getMessage());
		}
		try {
			// Returns null when the alias holds no key entry, e.g. a trusted-certificate entry.
			return keyStore.getCertificateChain(alias);
		} catch (KeyStoreException e) {
			logger.error("获取证书链异常：不存在如此别名的证书链");
			throw new IllegalArgumentException("不存在如此别名的证书链"+e.getMessage());
		}

		
	}
	
	
	
	/**
	 * There is no alias check here, so an unknown alias yields null from KeyStore.getCertificate
	 * rather than an exception.
	 */
	public Certificate getUserCertificate(String alias){
		try {
		   return keyStore.getCertificate(alias);
		} catch (KeyStoreException e) {
			logger.error("获取证书链异常：不存在如此别名的证书");
			throw new IllegalArgumentException("不存在如此别名的证书"+e.getMessage());
		}
	}

	public PrivateKey getEncryptedPrivateKey(String alias, char[] password)
	{
		
		if(!getKeyStoreType().equals("PKCS12")){
			try {
				
				// Thrown only to reach the catch that logs and converts it. Any non-PKCS12 store
				// is refused before the alias is checked.
				throw new Exception ("the keystore type is not PKCS12"); 
			} catch (Exception e) {
				logger.error("获取私钥异常：不是PKCS12类型的keystore");
				throw new IllegalArgumentException("不是PKCS12类型的keystore"+e.getMessage());
			}
		}
		
		
		try {
			if (!keyStore.containsAlias(alias)) 				
			      throw new Exception ("the alias not exist");
		} catch (Exception e1) {
			logger.error("获取私钥异常：不存在如此别名");
			throw new IllegalArgumentException("不存在如此别名"+e1.getMessage());
		}
	
		try {
			// A non-key entry gives null. A wrong password, or a key that is not a PrivateKey,
			// fails in the call or the cast and is reported as a password error.
			return (PrivateKey) keyStore.getKey(alias, password);
		} catch (Exception e) {

		logger.error("获取私钥异常：口令有错误");
		throw new IllegalArgumentException("口令有错误"+e.getMessage());
		}

		
		
		
	}

	/**
	 * Manual run over a local PKCS12 file. It reads certs[2], so the chain must hold at least
	 * three certificates.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("begin");
		FileInputStream infile = new FileInputStream("c:/id1.p12"); 

        byte[] bytes = new byte[infile.available()]; 
        infile.read(bytes); 
        infile.close(); 
        
           
        Security.addProvider(new BouncyCastleProvider());
       
        KeyStoreUtil ks = KeyStoreUtil.getInstance(bytes, "111".toCharArray(),"PKCS12","BC");    

        System.out.println(ks.getKeyStoreType());
       
        Certificate[] certs =  ks.getCertificateChain("Sample Key");  
        ks.getUserCertificate("Sample Key");
        X509CertUtil x509= X509CertUtil.getInstance(certs[2]);
        
        System.out.println(x509.getIssuerStringName());
        System.out.println(x509.getSubjectStringName());
        ks.getEncryptedPrivateKey("Sample Key","111111".toCharArray());
        

	}

}
