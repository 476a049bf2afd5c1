/*
 * STAND-IN for the app's native "mp3lame" library (JNI of utils/RecMicToMp3): a small
 * replacement that hands the encoding to Debian's LAME (libmp3lame). init sets up one encoder,
 * encode turns 16-bit PCM into MP3 bytes, flush ends the stream, close frees the encoder.
 */
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *encoder = NULL;

JNIEXPORT void JNICALL Java_evdedor_android_fasttoggles_utils_RecMicToMp3_init(JNIEnv *env, jclass cls,
		jint inSampleRate, jint outChannels, jint outSampleRate, jint outBitrate, jint quality)
{
	if (encoder != NULL)
		lame_close(encoder);
	encoder = lame_init();
	lame_set_in_samplerate(encoder, inSampleRate);
	lame_set_num_channels(encoder, outChannels);
	lame_set_mode(encoder, outChannels == 1 ? MONO : JOINT_STEREO);
	lame_set_out_samplerate(encoder, outSampleRate);
	lame_set_brate(encoder, outBitrate);
	lame_set_quality(encoder, quality);
	lame_init_params(encoder);
}

JNIEXPORT jint JNICALL Java_evdedor_android_fasttoggles_utils_RecMicToMp3_encode(JNIEnv *env, jclass cls,
		jshortArray left, jshortArray right, jint samples, jbyteArray mp3buf)
{
	if (encoder == NULL)
		return -1;
	jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
	jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
	jsize size = (*env)->GetArrayLength(env, mp3buf);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	int written = lame_encode_buffer(encoder, l, r, samples, (unsigned char *) out, size);
	(*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
	(*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return written;
}

JNIEXPORT jint JNICALL Java_evdedor_android_fasttoggles_utils_RecMicToMp3_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf)
{
	if (encoder == NULL)
		return -1;
	jsize size = (*env)->GetArrayLength(env, mp3buf);
	jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
	int written = lame_encode_flush(encoder, (unsigned char *) out, size);
	(*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
	return written;
}

JNIEXPORT void JNICALL Java_evdedor_android_fasttoggles_utils_RecMicToMp3_close(JNIEnv *env, jclass cls)
{
	if (encoder != NULL)
		lame_close(encoder);
	encoder = NULL;
}
