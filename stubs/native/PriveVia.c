/*
 * Stand-in for the SOLVOTIA native library libPriveVia (com.PriveVia.SolvoTia_Module).
 * Sign_Encrypt: returns the signature length as 4 digits, then the data.
 * SolvoTia_Auth: builds, without any network, the reply SOLVOTIA_Response.setByte reads from the
 * frame SolvoTia_MakeAuth builds: STX, response code at 128 ("0000" approved, "8001" for a zero
 * amount, "8002" for a cancel (D2) of an approval number and amount it never gave, "8000" for a
 * frame it can't read), message, approval number, Seoul date, merchant number (the frame's TID, or
 * its business number), card number. It keeps the approvals it gave while the process runs.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define REPLY_LEN 400
/* Body offsets in the request: STX, 4 length digits, 0x1F, then the fields */
#define REQ_TRACK 132
#define REQ_INSTALLMENT 173
#define REQ_AMOUNT 175
#define REQ_TRANSCODE 8
#define REQ_TID 60
#define REQ_AUTHORITY 202
#define REQ_BUSINESS 220
#define MAX_APPROVALS 256

/* approval number -> amount of the approvals it gave; a cancel takes its entry out */
static char given_no[MAX_APPROVALS][13];
static long given_amount[MAX_APPROVALS];

JNIEXPORT jbyteArray JNICALL
Java_com_PriveVia_SolvoTia_1Module_Sign_1Encrypt(JNIEnv *env, jobject self, jbyteArray data)
{
	jsize len = data ? (*env)->GetArrayLength(env, data) : 0;
	if (len > 9999) len = 9999;
	jbyteArray out = (*env)->NewByteArray(env, len + 4);
	char head[5];
	snprintf(head, sizeof head, "%04d", (int)len);
	(*env)->SetByteArrayRegion(env, out, 0, 4, (const jbyte *)head);
	if (len > 0) {
		jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
		(*env)->SetByteArrayRegion(env, out, 4, len, in);
		(*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
	}
	return out;
}

/* Copies width bytes of the frame from at, without the spaces at either end. */
static void field(const jbyte *in, int at, int width, char *out)
{
	int start = 0, end = width;
	while (start < end && in[at + start] == ' ') start++;
	while (end > start && in[at + end - 1] == ' ') end--;
	memcpy(out, in + at + start, end - start);
	out[end - start] = 0;
}

static void put(char *reply, int at, int width, const char *text)
{
	int n = (int)strlen(text);
	memset(reply + at, ' ', width);
	memcpy(reply + at, text, n < width ? n : width);
}

JNIEXPORT jbyteArray JNICALL
Java_com_PriveVia_SolvoTia_1Module_SolvoTia_1Auth(JNIEnv *env, jobject self, jstring ip, jint port,
		jbyteArray frame)
{
	char reply[REPLY_LEN];
	char amount[10] = "", track[41] = "", installment[3] = "", code[5] = "8000", buf[32];
	char merchant[16] = "", authority[13] = "", approval[13] = "";
	int cancel = 0;
	const char *message = "FRAME ERROR";
	jsize len = frame ? (*env)->GetArrayLength(env, frame) : 0;
	unsigned long sum = 0;

	memset(reply, ' ', sizeof reply);
	reply[0] = 0x02;
	if (len > REQ_BUSINESS + 10) {
		jbyte *in = (*env)->GetByteArrayElements(env, frame, NULL);
		if (in[0] == 0x02) {
			memcpy(amount, in + REQ_AMOUNT, 9);
			memcpy(track, in + REQ_TRACK, 40);
			memcpy(installment, in + REQ_INSTALLMENT, 2);
			cancel = memcmp(in + REQ_TRANSCODE, "D2", 2) == 0;
			field(in, REQ_AUTHORITY, 12, authority);
			field(in, REQ_TID, 10, merchant);
			if (!merchant[0]) field(in, REQ_BUSINESS, 10, merchant);
			for (jsize i = 0; i < len; i++) sum = sum * 31 + (unsigned char)in[i];
			long value = 0;
			int digits = 1;
			for (int i = 0; i < 9; i++) {
				if (amount[i] < '0' || amount[i] > '9') digits = 0;
				else value = value * 10 + (amount[i] - '0');
			}
			if (!digits) {
				message = "AMOUNT ERROR";
			} else if (value == 0) {
				strcpy(code, "8001");
				message = "AMOUNT 0";
			} else if (cancel) {
				int found = -1;
				for (int i = 0; i < MAX_APPROVALS && found < 0; i++)
					if (given_no[i][0] && strcmp(given_no[i], authority) == 0 && given_amount[i] == value) found = i;
				if (found < 0) {
					strcpy(code, "8002");
					message = "NO SUCH APPROVAL";
				} else {
					given_no[found][0] = 0;
					strcpy(code, "0000");
					message = "CANCELLED";
					strcpy(approval, authority);
				}
			} else {
				strcpy(code, "0000");
				message = "APPROVED";
				snprintf(approval, sizeof approval, "%08lu", sum % 100000000UL);
				for (int i = 0; i < MAX_APPROVALS; i++) {
					if (!given_no[i][0]) {
						strcpy(given_no[i], approval);
						given_amount[i] = value;
						break;
					}
				}
			}
		}
		(*env)->ReleaseByteArrayElements(env, frame, in, JNI_ABORT);
	}
	time_t now = time(NULL) + 9 * 3600; /* Seoul: UTC+9, no summer time */
	struct tm tm;
	gmtime_r(&now, &tm);
	put(reply, 128, 4, code);
	put(reply, 132, 64, message);
	put(reply, 196, 12, approval);
	strftime(buf, sizeof buf, "%y%m%d%H%M%S", &tm);
	put(reply, 208, 12, buf);
	snprintf(buf, sizeof buf, "%012lu", (sum / 7) % 1000000000000UL);
	put(reply, 220, 12, buf);
	put(reply, 232, 15, merchant);
	put(reply, 251, 20, track[0] == '4' ? "VISA" : track[0] == '5' ? "MASTER" : "LOCAL CARD");
	put(reply, 298, 2, installment);
	put(reply, 300, 9, amount);
	for (int i = 0; i < 40 && track[i]; i++) if (track[i] == '=' || track[i] == 'D') track[i] = 0;
	put(reply, 327, 20, track);
	jbyteArray out = (*env)->NewByteArray(env, REPLY_LEN);
	(*env)->SetByteArrayRegion(env, out, 0, REPLY_LEN, (const jbyte *)reply);
	return out;
}
