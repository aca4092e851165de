/*
 * Checks a license file before certificates are issued. getLicenseInfo reads license.ncs from the
 * directory named by the JAVA_HOME environment variable. It decrypts the file with an RSA public
 * key deserialized from an embedded Base64 string, then deserializes the plaintext into a
 * LicenseReq. validateLicense requires the MD5-derived local machine code to equal the license's,
 * and the caller's issued-certificate count to stay below the licensed number. Each failure is
 * raised as a LicenseException with its own error code.
 */
package com.galvedor.pki.util.cert;

import com.galvedor.jni.licenseJNI;
import com.galvedor.pki.domain.LicenseReq;
import com.galvedor.pki.util.exception.LicenseException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/*license处理*/
public class LicenseUtil {

	public static LicenseReq getLicenseInfo() throws LicenseException{
		//1、读取license.ncs文件
		String fileName=System.getenv("JAVA_HOME")+File.separator+"license.ncs";
		FileInputStream  input  = null;
		byte[] size;
		try {
			input = new FileInputStream(fileName);
			// available() is taken as the whole file length for one read. Any IOException,
			// including a missing file, becomes error 1000.
			size = new byte[input.available()];
			input.read(size);
		} catch (IOException e) {
			throw new LicenseException("没有找到license许可文件,无法进行签发证书操作! Error Code："+"1000");
		} 
		
		//2、从字符串还原出公钥对象
		Security.addProvider(new BouncyCastleProvider());
		// The decoded bytes are a Java-serialized object, read back below and cast to PublicKey.
		// Stream errors give code 2000 and an unknown class gives 2001.
		byte[] publicKeyData=org.bouncycastle.util.encoders.Base64.decode("rO0ABXNyAC1vcmcuYm91bmN5Y2FzdGxlLmpjZS5wcm92aWRlci5KQ0VSU0FQdWJsaWNLZXklImoOW/pshAIAAkwAB21vZHVsdXN0ABZMamF2YS9tYXRoL0JpZ0ludGVnZXI7TAAOcHVibGljRXhwb25lbnRxAH4AAXhwc3IAFGphdmEubWF0aC5CaWdJbnRlZ2VyjPyfH6k7+x0DAAZJAAhiaXRDb3VudEkACWJpdExlbmd0aEkAE2ZpcnN0Tm9uemVyb0J5dGVOdW1JAAxsb3dlc3RTZXRCaXRJAAZzaWdudW1bAAltYWduaXR1ZGV0AAJbQnhyABBqYXZhLmxhbmcuTnVtYmVyhqyVHQuU4IsCAAB4cP///////////////v////4AAAABdXIAAltCrPMX+AYIVOACAAB4cAAAAQCQNlL3tl8q5K+tOfyLm7rVpM1DEk3UfqASAhIXUyLmzf7flnAxeQ6Ez5plOkly/iIMVzw/cdx7XK5fEEDZnQqCJaQQyyox7/jlJ9c40h28zl17SCWvvSYa8n+WlFqgRvxuRxXaxTvOlFr+5T9bbxhgYSrRvR9nD3E1hHdOH2pRPow+Bw7KXlluNCW6aaIsXeYMbhbyeOrrv9ZMdloMiuGaIVtQXktMOl/XKV1GfmGKhIjwDP9rOOmcnIbjqBzuFWzPYodu/Y2yLn7el6pm8kKtC3KCO14cu5ChzbuSI/bBgR2tE6ekD1LjQDrJ2EcPIpVE3u7B2m6Ce4c2ZkBkfihZeHNxAH4AA////////////////v////4AAAABdXEAfgAHAAAAAwEAAXg=".getBytes());
		ByteArrayInputStream bi = new ByteArrayInputStream(publicKeyData);
		ObjectInputStream oi = null;
		PublicKey publickey = null;
		try {
			oi = new ObjectInputStream(bi);
			publickey = (PublicKey)oi.readObject();
			bi.close();
			oi.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			throw new LicenseException("因系统解析license许可文件失败,无法签发证书! Error Code："+"2000");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new LicenseException("因系统解析license许可文件失败,无法签发证书! Error Code："+"2001");
		}	
		
		
		//3、用公钥解密数据
		SecureRandom srandData1 = new SecureRandom();
		Cipher c1=null;
		LicenseReq licencereq = null;
		try {
			// RSA decryption uses the public key through the BC provider registered above. Each
			// exception type caught for this block maps to its own code, 2002 to 2009.
			c1 = Cipher.getInstance("RSA", "BC");
			byte[] byteaOutData = null;  //设定存放解密结果的数组
			
			c1.init(Cipher.DECRYPT_MODE, publickey, srandData1);

			// The bytes become text with the platform default charset before splitting on ';'.
			String fileLicense=new String(size);
			
			String[] result=fileLicense.split(";");
			
			byte[] date=null;
			// With several ';'-separated pieces, each one is Base64-decoded and decrypted as its
			// own RSA block, and the plaintexts are joined in order. For example, pieces giving
			// 100 and 50 bytes fill a 150-byte buffer, with the second copied at offset 100.
			// Without ';' the whole file is decoded and decrypted as one block.
			if(result.length!=1){
				List resultList=new ArrayList();
				int resultByteSize=0;
				for(int i=0;i<result.length;i++){
					byte[] doFinal = c1.doFinal(org.bouncycastle.util.encoders.Base64.decode(result[i]));
					resultList.add(doFinal);
					resultByteSize+=doFinal.length;
				}
				
				byteaOutData=new byte[resultByteSize];
				int byteLength=0;
				for(int i=0;i<resultList.size();i++){
					byte[] tempResult=(byte[]) resultList.get(i);
					System.arraycopy(tempResult, 0, byteaOutData, byteLength, tempResult.length);
					byteLength+=tempResult.length;
				}
			}else{
				date=org.bouncycastle.util.encoders.Base64.decode(size);
				byteaOutData = c1.doFinal(date);
			}
			
			bi = new ByteArrayInputStream(byteaOutData);
			oi = new ObjectInputStream(bi);
			bi.close();
			oi.close();
			licencereq=(LicenseReq)oi.readObject();

		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
			throw new LicenseException("因系统解析license许可文件失败,无法签发证书! Error Code："+"2002");
		} catch (NoSuchProviderException e1) {
			e1.printStackTrace();
			throw new LicenseException("因系统解析license许可文件失败,无法签发证书! Error Code："+"2003");
		} catch (NoSuchPaddingException e1) {
			e1.printStackTrace();
			throw new LicenseException("因系统解析license许可文件失败,无法签发证书! Error Code："+"2004");
		} catch (InvalidKeyException e) {
			e.printStackTrace();
			throw new LicenseException("因系统解析license许可文件失败,无法签发证书! Error Code："+"2005");
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			throw new LicenseException("因系统解析license许可文件失败,无法签发证书! Error Code："+"2006");
		} catch (BadPaddingException e) {
			e.printStackTrace();
			throw new LicenseException("因系统解析license许可文件失败,无法签发证书! Error Code："+"2007");
		} catch (IOException e) {
			e.printStackTrace();
			throw new LicenseException("因系统解析license许可文件失败,无法签发证书! Error Code："+"2008");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new LicenseException("因系统解析license许可文件失败,无法签发证书! Error Code："+"2009");
		}
		return licencereq;
	}
	
	
	/**
	 * 校验license：比对机器码并检查签发数量
	 */
	public static void validateLicense(int usingCertCount) throws LicenseException{
		//根据公钥解码数据
		LicenseReq licencereq = getLicenseInfo();
		//获取本地机器码，进行比对
		String mac=licenseJNI.getLocalMachineCode();
		// The license holds the 16-character md5() form of the machine code, so the local value
		// from getLocalMachineCode is hashed the same way before comparing. A mismatch is error
		// 3000.
		mac=md5(mac);
		if(!mac.equals(licencereq.getMachineCode())){
			throw new LicenseException("非法许可的license许可文件,无法进行签发证书操作! Error Code："+"3000");
		}

		
		int licNum = licencereq.getLicnum();
		// The count must stay strictly below licnum: with 100 licensed, 99 passes and 100 throws
		// error 4000.
		if (usingCertCount >= licNum) {
			throw new LicenseException("已经超过license所允许的最大签发数量,无法进行签发证书操作! Error Code："+"4000");
			
		}
	}


	/**
    * MD5方法
    *
    * @param plainText 明文
    * @return 16位十六进制摘要
    */
   public static String md5(String plainText) {
       try{
	       //定义一个字节数组
	       byte[] secretBytes = null;
	       // 生成一个MD5加密计算摘要
	       MessageDigest md = MessageDigest.getInstance("MD5");
	       //对字符串计算摘要
	       md.update(plainText.getBytes());
	       //获得摘要数据
	       secretBytes = md.digest();
	       //将摘要数据转换为16进制数字
	       StringBuffer buf = new StringBuffer("");
	        // Each digest byte is shifted into 0..255 and written as two lowercase hex digits. For
	        // example, -1 becomes 255 and "ff", and 5 becomes "05".
	        for (int offset = 0; offset < secretBytes.length; offset++) {
		         int i;
		         i = secretBytes[offset];
		         if (i < 0)
		             i += 256;
		         if (i < 16)
		             buf.append("0");
		         buf.append(Integer.toHexString(i));
	         }
	         // The 32 hex digits are cut to indices 8 through 23, leaving 16.
	         return buf.toString().substring(8,24);
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
            return "";
        }
   }
   
   
   /**
    * Runs only the decryption step, without the machine-code and count checks.
    */
   public static void main(String[] agrs ) throws LicenseException{
	   getLicenseInfo();
   }

}
