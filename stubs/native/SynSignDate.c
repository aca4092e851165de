/*
 * 替身（stand-in）：登录令牌（USB Key）是一件硬件设备，这里不驱动真实设备。
 * 本库只用它对时间签名：以令牌标签的字节后接 dateIn 的 SHA-256 摘要作为签名（32字节），
 * 写入 signature，signatureLen[0] 置为 32，返回 0；标签为空或 signature 不足 32 字节时
 * 不写任何内容，返回非零错误码。
 */
#include <jni.h>
#include <openssl/evp.h>

#define SIGNATURE_LENGTH 32

JNIEXPORT jint JNICALL Java_com_galvedor_pki_token_LoginToken_nativeSynSignDate(JNIEnv *env, jclass cls,
		jstring label, jbyteArray dateIn, jbyteArray signature, jintArray signatureLen)
{
	unsigned char digest[EVP_MAX_MD_SIZE];
	unsigned int digestLength = 0;
	jint length = SIGNATURE_LENGTH;
	const char *labelChars;
	jsize labelLength = label == NULL ? 0 : (*env)->GetStringUTFLength(env, label);
	jbyte *date;
	jsize dateLength;
	EVP_MD_CTX *ctx;
	int ok;

	if (labelLength == 0)
		return 1;
	if (signature == NULL || (*env)->GetArrayLength(env, signature) < SIGNATURE_LENGTH
			|| signatureLen == NULL || (*env)->GetArrayLength(env, signatureLen) < 1)
		return 2;

	labelChars = (*env)->GetStringUTFChars(env, label, NULL);
	dateLength = dateIn == NULL ? 0 : (*env)->GetArrayLength(env, dateIn);
	date = dateIn == NULL ? NULL : (*env)->GetByteArrayElements(env, dateIn, NULL);
	ctx = EVP_MD_CTX_new();
	ok = ctx != NULL && EVP_DigestInit_ex(ctx, EVP_sha256(), NULL)
			&& EVP_DigestUpdate(ctx, labelChars, labelLength)
			&& EVP_DigestUpdate(ctx, date, dateLength)
			&& EVP_DigestFinal_ex(ctx, digest, &digestLength);
	EVP_MD_CTX_free(ctx);
	if (date != NULL)
		(*env)->ReleaseByteArrayElements(env, dateIn, date, JNI_ABORT);
	(*env)->ReleaseStringUTFChars(env, label, labelChars);
	if (!ok)
		return 3;

	(*env)->SetByteArrayRegion(env, signature, 0, SIGNATURE_LENGTH, (jbyte *) digest);
	(*env)->SetIntArrayRegion(env, signatureLen, 0, 1, &length);
	return 0;
}
