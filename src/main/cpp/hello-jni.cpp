// JNI glue of the native library hello-jni over SoundTouch (Debian's libsoundtouch, float
// samples). Java passes 16-bit samples; they are converted both ways here. A native object is
// named by its address: a Voice for SoundTouch, a RobotAudio for the file pitch shifter.
#include <jni.h>
#include <SoundTouch.h>

#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <string>
#include <vector>

using soundtouch::SoundTouch;
using soundtouch::SAMPLETYPE;

#define BUFF_SIZE 4096
#define JNI(cls, name) JNICALL Java_com_dortanor_core_soundtouchjni_##cls##_##name

namespace {

// A SoundTouch that also counts the receive rounds of its last changePitchOfSound or
// getLastData, and shows the rate that it applies.
struct Voice : SoundTouch {
	int timeLoop = 0;
	float appliedRate() const { return (float) rate; }
};

struct RobotAudio {
	std::string inFile;
	std::string outFile;
};

Voice *voice(jlong ptr) { return (Voice *) (intptr_t) ptr; }

jlong newVoice() { return (jlong) (intptr_t) new Voice(); }

void toFloat(const jshort *in, SAMPLETYPE *out, int count) {
	for (int i = 0; i < count; i++) out[i] = in[i] / 32768.0f;
}

jshort toShort(SAMPLETYPE value) {
	float scaled = value * 32768.0f;
	if (scaled > 32767.0f) return 32767;
	if (scaled < -32768.0f) return -32768;
	return (jshort) scaled;
}

void putShorts(JNIEnv *env, Voice *st, jshortArray data, jint size) {
	if (size <= 0) return;
	int channels = st->numChannels();
	std::vector<SAMPLETYPE> in(size);
	jshort *samples = env->GetShortArrayElements(data, NULL);
	toFloat(samples, in.data(), size);
	env->ReleaseShortArrayElements(data, samples, JNI_ABORT);
	st->putSamples(in.data(), size / channels);
}

// Receives every ready sample, at most max values, in rounds of BUFF_SIZE values.
std::vector<jshort> receiveAll(Voice *st, size_t max) {
	std::vector<jshort> out;
	SAMPLETYPE buffer[BUFF_SIZE];
	int channels = st->numChannels();
	st->timeLoop = 0;
	while (out.size() < max) {
		size_t room = max - out.size() < BUFF_SIZE ? max - out.size() : BUFF_SIZE;
		uint frames = st->receiveSamples(buffer, room / channels);
		if (frames == 0) break;
		st->timeLoop++;
		for (uint i = 0; i < frames * channels; i++) out.push_back(toShort(buffer[i]));
	}
	return out;
}

jshortArray toArray(JNIEnv *env, const std::vector<jshort> &values) {
	jshortArray array = env->NewShortArray(values.size());
	env->SetShortArrayRegion(array, 0, values.size(), values.data());
	return array;
}

struct WavFormat {
	uint16_t channels;
	uint32_t sampleRate;
};

uint32_t readLE(const unsigned char *p, int bytes) {
	uint32_t value = 0;
	for (int i = bytes - 1; i >= 0; i--) value = (value << 8) | p[i];
	return value;
}

void writeLE(FILE *f, uint32_t value, int bytes) {
	for (int i = 0; i < bytes; i++) fputc((value >> (8 * i)) & 0xff, f);
}

// Reads a 16-bit PCM WAV file; false when it can't be read or is in another format.
bool readWav(const char *path, WavFormat &format, std::vector<jshort> &samples) {
	FILE *f = fopen(path, "rb");
	if (!f) return false;
	unsigned char header[12], chunk[8];
	bool pcm = false, ok = false;
	if (fread(header, 1, 12, f) == 12 && !memcmp(header, "RIFF", 4) && !memcmp(header + 8, "WAVE", 4)) {
		while (fread(chunk, 1, 8, f) == 8) {
			uint32_t size = readLE(chunk + 4, 4);
			if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
				unsigned char fmt[16];
				if (fread(fmt, 1, 16, f) != 16) break;
				format.channels = readLE(fmt + 2, 2);
				format.sampleRate = readLE(fmt + 4, 4);
				pcm = readLE(fmt, 2) == 1 && readLE(fmt + 14, 2) == 16 && format.channels > 0;
				fseek(f, size - 16 + (size & 1), SEEK_CUR);
			} else if (!memcmp(chunk, "data", 4)) {
				std::vector<unsigned char> bytes(size);
				size = fread(bytes.data(), 1, size, f);
				for (uint32_t i = 0; i + 1 < size; i += 2)
					samples.push_back((jshort) readLE(&bytes[i], 2));
				ok = pcm;
				break;
			} else {
				fseek(f, size + (size & 1), SEEK_CUR);
			}
		}
	}
	fclose(f);
	return ok;
}

bool writeWav(const char *path, const WavFormat &format, const std::vector<jshort> &samples) {
	FILE *f = fopen(path, "wb");
	if (!f) return false;
	uint32_t dataBytes = samples.size() * 2;
	fwrite("RIFF", 1, 4, f);
	writeLE(f, 36 + dataBytes, 4);
	fwrite("WAVEfmt ", 1, 8, f);
	writeLE(f, 16, 4);
	writeLE(f, 1, 2);
	writeLE(f, format.channels, 2);
	writeLE(f, format.sampleRate, 4);
	writeLE(f, format.sampleRate * format.channels * 2, 4);
	writeLE(f, format.channels * 2, 2);
	writeLE(f, 16, 2);
	fwrite("data", 1, 4, f);
	writeLE(f, dataBytes, 4);
	for (jshort s : samples) writeLE(f, (uint16_t) s, 2);
	bool ok = !ferror(f);
	return fclose(f) == 0 && ok;
}

}  // namespace

extern "C" {

// MySoundTouch: the app's voice.

JNIEXPORT jlong JNI(MySoundTouch, loadSoundTouch)(JNIEnv *, jobject) { return newVoice(); }

JNIEXPORT void JNI(MySoundTouch, setChannels)(JNIEnv *, jobject, jlong ptr, jobject, jint n) {
	voice(ptr)->setChannels(n);
}

JNIEXPORT void JNI(MySoundTouch, setSampleRate)(JNIEnv *, jobject, jlong ptr, jobject, jint rate) {
	voice(ptr)->setSampleRate(rate);
}

JNIEXPORT void JNI(MySoundTouch, setPitchSemiTones2)(JNIEnv *, jobject, jlong ptr, jobject, jfloat pitch) {
	voice(ptr)->setPitchSemiTones((double) pitch);
}

JNIEXPORT jshortArray JNI(MySoundTouch, changePitchOfSound)(JNIEnv *env, jobject, jlong ptr, jobject,
		jshortArray data, jint size) {
	putShorts(env, voice(ptr), data, size);
	return toArray(env, receiveAll(voice(ptr), SIZE_MAX));
}

JNIEXPORT jshortArray JNI(MySoundTouch, getLastData)(JNIEnv *env, jobject, jlong ptr, jobject) {
	voice(ptr)->flush();
	return toArray(env, receiveAll(voice(ptr), SIZE_MAX));
}

JNIEXPORT jfloat JNI(MySoundTouch, getRate)(JNIEnv *, jobject, jlong ptr, jobject) {
	return voice(ptr)->appliedRate();
}

JNIEXPORT jint JNI(MySoundTouch, getTimeLoop)(JNIEnv *, jobject, jlong ptr, jobject) {
	return voice(ptr)->timeLoop;
}

// NativeSoundTouchJNI: constants.

JNIEXPORT jstring JNI(NativeSoundTouchJNI, SOUNDTOUCH_1VERSION_1get)(JNIEnv *env, jclass) {
	return env->NewStringUTF(SOUNDTOUCH_VERSION);
}

JNIEXPORT jint JNI(NativeSoundTouchJNI, SOUNDTOUCH_1VERSION_1ID_1get)(JNIEnv *, jclass) {
	return SOUNDTOUCH_VERSION_ID;
}

#define SETTING(jniName, name) \
	JNIEXPORT jint JNI(NativeSoundTouchJNI, SETTING_1##jniName##_1get)(JNIEnv *, jclass) { return name; }
SETTING(USE_1AA_1FILTER, SETTING_USE_AA_FILTER)
SETTING(AA_1FILTER_1LENGTH, SETTING_AA_FILTER_LENGTH)
SETTING(USE_1QUICKSEEK, SETTING_USE_QUICKSEEK)
SETTING(SEQUENCE_1MS, SETTING_SEQUENCE_MS)
SETTING(SEEKWINDOW_1MS, SETTING_SEEKWINDOW_MS)
SETTING(OVERLAP_1MS, SETTING_OVERLAP_MS)
SETTING(NOMINAL_1INPUT_1SEQUENCE, SETTING_NOMINAL_INPUT_SEQUENCE)
SETTING(NOMINAL_1OUTPUT_1SEQUENCE, SETTING_NOMINAL_OUTPUT_SEQUENCE)

JNIEXPORT jint JNI(NativeSoundTouchJNI, BUFF_1SIZE_1get)(JNIEnv *, jclass) { return BUFF_SIZE; }

// NativeSoundTouchJNI: SoundTouch objects. SWIGTYPE_p_* values cross as plain numbers.

JNIEXPORT jlong JNI(NativeSoundTouchJNI, newSoundTouch)(JNIEnv *, jobject) { return newVoice(); }

JNIEXPORT jlong JNI(NativeSoundTouchJNI, loadSoundTouch)(JNIEnv *, jobject) { return newVoice(); }

JNIEXPORT void JNI(NativeSoundTouchJNI, delete_1SoundTouch)(JNIEnv *, jclass, jlong ptr) { delete voice(ptr); }

JNIEXPORT jstring JNI(NativeSoundTouchJNI, SoundTouch_1getVersionString)(JNIEnv *env, jclass) {
	return env->NewStringUTF(SoundTouch::getVersionString());
}

JNIEXPORT jlong JNI(NativeSoundTouchJNI, SoundTouch_1getVersionId)(JNIEnv *, jclass) {
	return SoundTouch::getVersionId();
}

#define SETTER(name, method) \
	JNIEXPORT void JNI(NativeSoundTouchJNI, SoundTouch_1##name)(JNIEnv *, jclass, jlong ptr, jobject, jfloat value) { \
		voice(ptr)->method((double) value); \
	}
SETTER(setRate, setRate)
SETTER(setTempo, setTempo)
SETTER(setRateChange, setRateChange)
SETTER(setTempoChange, setTempoChange)
SETTER(setPitchOctaves, setPitchOctaves)

JNIEXPORT void JNI(NativeSoundTouchJNI, setPitch)(JNIEnv *, jobject, jlong ptr, jobject, jfloat pitch) {
	voice(ptr)->setPitch((double) pitch);
}

JNIEXPORT void JNI(NativeSoundTouchJNI, setPitchSemiTones1)(JNIEnv *, jobject, jlong ptr, jobject, jint pitch) {
	voice(ptr)->setPitchSemiTones((int) pitch);
}

JNIEXPORT void JNI(NativeSoundTouchJNI, SoundTouch_1setChannels)(JNIEnv *, jclass, jlong ptr, jobject, jlong n) {
	voice(ptr)->setChannels((uint) n);
}

JNIEXPORT void JNI(NativeSoundTouchJNI, SoundTouch_1setSampleRate)(JNIEnv *, jclass, jlong ptr, jobject, jlong rate) {
	voice(ptr)->setSampleRate((uint) rate);
}

JNIEXPORT void JNI(NativeSoundTouchJNI, SoundTouch_1flush)(JNIEnv *, jclass, jlong ptr, jobject) {
	voice(ptr)->flush();
}

JNIEXPORT void JNI(NativeSoundTouchJNI, SoundTouch_1putSamples)(JNIEnv *, jclass, jlong ptr, jobject,
		jlong samples, jlong numSamples) {
	voice(ptr)->putSamples((const SAMPLETYPE *) (intptr_t) samples, (uint) numSamples);
}

JNIEXPORT void JNI(NativeSoundTouchJNI, SoundTouch_1clear)(JNIEnv *, jclass, jlong ptr, jobject) {
	voice(ptr)->clear();
}

JNIEXPORT jlong JNI(NativeSoundTouchJNI, SoundTouch_1setSetting)(JNIEnv *, jclass, jlong ptr, jobject,
		jint id, jint value) {
	return voice(ptr)->setSetting(id, value) ? 1 : 0;
}

JNIEXPORT jint JNI(NativeSoundTouchJNI, SoundTouch_1getSetting)(JNIEnv *, jclass, jlong ptr, jobject, jint id) {
	return voice(ptr)->getSetting(id);
}

JNIEXPORT jlong JNI(NativeSoundTouchJNI, SoundTouch_1numUnprocessedSamples)(JNIEnv *, jclass, jlong ptr, jobject) {
	return voice(ptr)->numUnprocessedSamples();
}

JNIEXPORT jshortArray JNI(NativeSoundTouchJNI, testChangePitchOfSound)(JNIEnv *env, jobject, jlong ptr, jobject,
		jshortArray data, jint size, jshortArray outData) {
	putShorts(env, voice(ptr), data, size);
	std::vector<jshort> out = receiveAll(voice(ptr), env->GetArrayLength(outData));
	env->SetShortArrayRegion(outData, 0, out.size(), out.data());
	return outData;
}

// NativeSoundTouchJNI: RobotAudio, the pitch shifter from one WAV file into another.

JNIEXPORT jlong JNI(NativeSoundTouchJNI, newRobotAudio)(JNIEnv *env, jobject, jstring inFile, jstring outFile) {
	RobotAudio *robot = new RobotAudio();
	const char *in = env->GetStringUTFChars(inFile, NULL);
	const char *out = env->GetStringUTFChars(outFile, NULL);
	robot->inFile = in;
	robot->outFile = out;
	env->ReleaseStringUTFChars(inFile, in);
	env->ReleaseStringUTFChars(outFile, out);
	return (jlong) (intptr_t) robot;
}

JNIEXPORT jint JNI(NativeSoundTouchJNI, pitchShift)(JNIEnv *, jobject, jlong ptr, jobject, jfloat semitones) {
	RobotAudio *robot = (RobotAudio *) (intptr_t) ptr;
	WavFormat format = {0, 0};
	std::vector<jshort> samples;
	if (!readWav(robot->inFile.c_str(), format, samples)) return -1;
	Voice st;
	st.setChannels(format.channels);
	st.setSampleRate(format.sampleRate);
	st.setPitchSemiTones((double) semitones);
	std::vector<SAMPLETYPE> in(samples.size());
	toFloat(samples.data(), in.data(), samples.size());
	st.putSamples(in.data(), samples.size() / format.channels);
	st.flush();
	std::vector<jshort> out = receiveAll(&st, SIZE_MAX);
	if (!writeWav(robot->outFile.c_str(), format, out)) return -2;
	return out.size();
}

JNIEXPORT void JNI(NativeSoundTouchJNI, delete_1RobotAudio)(JNIEnv *, jclass, jlong ptr) {
	delete (RobotAudio *) (intptr_t) ptr;
}

}  // extern "C"
