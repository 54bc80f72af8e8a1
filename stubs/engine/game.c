/*
 * Stand-in for the game's native engine (libgame.so), which can't be had here. It implements the
 * native methods that the Java layer calls and does nothing but report each call, with its name and
 * arguments, as one android.util.Log line under the tag "Engine". AllowChangeOrientation and
 * ForceQuit answer false.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, line));
}

/* Reports a call with one String argument; the argument may be null. */
static void reportString(JNIEnv *env, const char *name, jstring value)
{
	const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	report(env, "%s(%s)", name, text ? text : "null");
	if (text)
		(*env)->ReleaseStringUTFChars(env, value, text);
}

#define NAME(cls, method) Java_com_briverio_game_natives_##cls##_##method
#define NO_ARGS(cls, method) \
	JNIEXPORT void JNICALL NAME(cls, method)(JNIEnv *env, jclass c) { report(env, #method "()"); }
#define STRING_ARG(cls, method) \
	JNIEXPORT void JNICALL NAME(cls, method)(JNIEnv *env, jclass c, jstring s) { reportString(env, #method, s); }

NO_ARGS(Game, ReloadTextures)
NO_ARGS(Game, Update)
NO_ARGS(Game, Render)
NO_ARGS(Utils, Register)
NO_ARGS(Utils, InitAll)
NO_ARGS(Utils, InitFMod)

STRING_ARG(FileMgr, SetDocDir)
STRING_ARG(FileMgr, SetAppDir)
STRING_ARG(FileMgr, SetPatchDir)
STRING_ARG(FileMgr, SetApkPath)
STRING_ARG(Utils, SetDeviceLanguage)
STRING_ARG(Utils, SendPlayerID)
STRING_ARG(Utils, SendPlayerAlias)

JNIEXPORT void JNICALL NAME(Game, Init)(JNIEnv *env, jclass c, jint width, jint height, jint tablet, jboolean tv)
{
	report(env, "Init(%d, %d, %d, %s)", width, height, tablet, tv ? "true" : "false");
}

JNIEXPORT jboolean JNICALL NAME(Game, AllowChangeOrientation)(JNIEnv *env, jclass c)
{
	report(env, "AllowChangeOrientation()");
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NAME(Game, ForceQuit)(JNIEnv *env, jclass c)
{
	report(env, "ForceQuit()");
	return JNI_FALSE;
}

JNIEXPORT void JNICALL NAME(InputMgr, AddTouchEvent)(JNIEnv *env, jclass c, jint type, jint pointer, jint x, jint y)
{
	report(env, "AddTouchEvent(%d, %d, %d, %d)", type, pointer, x, y);
}

JNIEXPORT void JNICALL NAME(InputMgr, AddKeyEvent)(JNIEnv *env, jclass c, jint id, jint value)
{
	report(env, "AddKeyEvent(%d, %d)", id, value);
}

JNIEXPORT void JNICALL NAME(InputMgr, AddJoystickKeyEvent)(JNIEnv *env, jclass c, jint id, jint value)
{
	report(env, "AddJoystickKeyEvent(%d, %d)", id, value);
}

JNIEXPORT void JNICALL NAME(InputMgr, SetJoystickAxis)(JNIEnv *env, jclass c, jint id, jfloat value)
{
	report(env, "SetJoystickAxis(%d, %g)", id, value);
}

JNIEXPORT void JNICALL NAME(Utils, SetDeviceInfo)(JNIEnv *env, jclass c, jstring dev, jstring man, jstring os)
{
	const char *a = (*env)->GetStringUTFChars(env, dev, NULL);
	const char *b = (*env)->GetStringUTFChars(env, man, NULL);
	const char *d = (*env)->GetStringUTFChars(env, os, NULL);
	report(env, "SetDeviceInfo(%s, %s, %s)", a, b, d);
	(*env)->ReleaseStringUTFChars(env, dev, a);
	(*env)->ReleaseStringUTFChars(env, man, b);
	(*env)->ReleaseStringUTFChars(env, os, d);
}

JNIEXPORT void JNICALL NAME(Utils, SetControllerState)(JNIEnv *env, jclass c, jboolean connected)
{
	report(env, "SetControllerState(%s)", connected ? "true" : "false");
}

JNIEXPORT void JNICALL NAME(Utils, GoogleAuthStopped)(JNIEnv *env, jclass c, jboolean stopped)
{
	report(env, "GoogleAuthStopped(%s)", stopped ? "true" : "false");
}

JNIEXPORT void JNICALL NAME(Utils, AdResponse)(JNIEnv *env, jclass c, jint response)
{
	report(env, "AdResponse(%d)", response);
}

JNIEXPORT void JNICALL NAME(Utils, PurchaseResponse)(JNIEnv *env, jclass c, jint guid, jstring id, jint token, jint value)
{
	const char *sku = (*env)->GetStringUTFChars(env, id, NULL);
	report(env, "PurchaseResponse(%d, %s, %d, %d)", guid, sku, token, value);
	(*env)->ReleaseStringUTFChars(env, id, sku);
}

JNIEXPORT void JNICALL NAME(Utils, PurchasesRestored)(JNIEnv *env, jclass c, jint token)
{
	report(env, "PurchasesRestored(%d)", token);
}

JNIEXPORT void JNICALL NAME(Utils, PurchasesRestoredFailed)(JNIEnv *env, jclass c, jint token)
{
	report(env, "PurchasesRestoredFailed(%d)", token);
}

JNIEXPORT void JNICALL NAME(Utils, CheckResponse)(JNIEnv *env, jclass c, jstring sku, jint state)
{
	const char *text = (*env)->GetStringUTFChars(env, sku, NULL);
	report(env, "CheckResponse(%s, %d)", text, state);
	(*env)->ReleaseStringUTFChars(env, sku, text);
}
