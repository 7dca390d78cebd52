/*
 * Stand-in for the native game engine (libGame11Bits), which can't be had here: it prints a line
 * for each call, with what the Java side hands it, so a run shows that the engine was reached.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(const char *format, ...)
{
	va_list args;
	va_start(args, format);
	fputs("engine: ", stderr);
	vfprintf(stderr, format, args);
	fputs("\n", stderr);
	fflush(stderr);
	va_end(args);
}

JNIEXPORT void JNICALL Java_com_android_Game11Bits_GameLib_requestRenderingFeatures(JNIEnv *env, jclass cls, jboolean first, jboolean second, jboolean third)
{
	say("rendering features %d %d %d", first, second, third);
}

JNIEXPORT void JNICALL Java_com_android_Game11Bits_GameLib_setMainOBBPath(JNIEnv *env, jclass cls, jstring path)
{
	const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
	say("main obb path %s", chars);
	(*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL Java_com_android_Game11Bits_GameLib_pause(JNIEnv *env, jclass cls)
{
	say("paused");
}

JNIEXPORT void JNICALL Java_com_android_Game11Bits_GameLib_resume(JNIEnv *env, jclass cls)
{
	say("resumed");
}

JNIEXPORT void JNICALL Java_com_landevel_FunkySmugglers_XRayGameActivity_initNativeInterface(JNIEnv *env, jobject activity)
{
	say("native interface ready");
}

/* this stand-in has no in-app purchases, so no purchase delegate */
JNIEXPORT jstring JNICALL Java_com_landevel_FunkySmugglers_XRayGameActivity_getPurchaseDelegateName(JNIEnv *env, jobject activity)
{
	say("purchase delegate asked");
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jfloat JNICALL Java_com_landevel_FunkySmugglers_XRayGameActivity_getVersionNumber(JNIEnv *env, jclass cls)
{
	say("version asked");
	return 1.0f;
}
