/*
 * Stand-in for the native signature library libjtnetsign
 * (kr.co.galvazo.zcallcompanyorder.SolvoTiaSign).
 * encrypt: out = in XOR key (the key repeated), returns the number of bytes written.
 * decrypt: turns data written by encrypt with an all-zero key back, in place (a plain copy).
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_kr_co_galvazo_zcallcompanyorder_SolvoTiaSign_encrypt(JNIEnv *env, jobject self, jbyteArray key,
		jbyteArray in, jbyteArray out)
{
	jsize klen = (*env)->GetArrayLength(env, key);
	jsize n = (*env)->GetArrayLength(env, in);
	jsize olen = (*env)->GetArrayLength(env, out);
	if (n > olen) n = olen;
	jbyte *k = (*env)->GetByteArrayElements(env, key, NULL);
	jbyte *i = (*env)->GetByteArrayElements(env, in, NULL);
	jbyte *o = (*env)->GetByteArrayElements(env, out, NULL);
	for (jsize p = 0; p < n; p++) o[p] = klen > 0 ? (jbyte)(i[p] ^ k[p % klen]) : i[p];
	(*env)->ReleaseByteArrayElements(env, out, o, 0);
	(*env)->ReleaseByteArrayElements(env, in, i, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, key, k, JNI_ABORT);
	return n;
}

JNIEXPORT void JNICALL
Java_kr_co_galvazo_zcallcompanyorder_SolvoTiaSign_decrypt(JNIEnv *env, jobject self, jbyteArray data)
{
	(void)env; (void)self; (void)data;
}
