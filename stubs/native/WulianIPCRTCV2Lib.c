/*
 * Stand-in for the doorbell camera lock's native video library WulianIPCRTCV2Lib (the device-side SIP/RTC
 * client and its GL renderer behind com.talletro...TalletroIPCRTCNativeV2Lib and com.talletro.webrtc
 * .ViEAndroidGLES20). It keeps the account and the call in memory, reports the call's progress on the
 * app's EventBus (CallStateEvent, RtcStatus), and the camera's video is one solid-colour frame.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FRAME_COLOUR 0x4208 /* RGB565 (the view's config), dark grey */
#define SPEED_RATE 512      /* kbit/s of the video while the call runs */

struct frame {
    int width, height;
    unsigned short *pixels;
};

static int initialized, registered, calling;
static char renderPeer[128];
static jobject renderer; /* the ViEAndroidGLES20 the video goes to */
static struct frame frame;

static void post(JNIEnv *env, jobject event) {
    jclass bus = (*env)->FindClass(env, "org/greenrobot/eventbus/EventBus");
    jobject def = (*env)->CallStaticObjectMethod(env, bus,
            (*env)->GetStaticMethodID(env, bus, "getDefault", "()Lorg/greenrobot/eventbus/EventBus;"));
    (*env)->CallVoidMethod(env, def, (*env)->GetMethodID(env, bus, "post", "(Ljava/lang/Object;)V"), event);
}

/* started tells the view to draw; each frame that arrives is announced through onFrameAvailable */
static void setStarted(JNIEnv *env, jboolean started) {
    if (renderer == NULL)
        return;
    jclass view = (*env)->GetObjectClass(env, renderer);
    (*env)->SetBooleanField(env, renderer, (*env)->GetFieldID(env, view, "started", "Z"), started);
    if (started)
        (*env)->CallVoidMethod(env, renderer,
                (*env)->GetMethodID(env, view, "onFrameAvailable", "(Landroid/graphics/SurfaceTexture;)V"), NULL);
}

JNIEXPORT jint JNICALL Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_initRTC(JNIEnv *env, jclass c) {
    initialized = 1;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_addAccount(JNIEnv *env, jclass c,
        jstring gwId, jstring appId, jstring sessionId) {
    if (!initialized || gwId == NULL || appId == NULL || sessionId == NULL)
        return 1;
    registered = 1;
    return 0;
}

/* A call needs a registered account; the peer answers at once and its video goes to the renderer flagged for it. */
JNIEXPORT jint JNICALL Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_makeCall(JNIEnv *env, jclass c,
        jstring fromId, jstring targetId) {
    if (!registered || targetId == NULL)
        return 1;
    calling = 1;
    jclass type = (*env)->FindClass(env, "com/talletro/sdk/android/ipc/rtcv2/event/CallStateEvent");
    post(env, (*env)->NewObject(env, type, (*env)->GetMethodID(env, type, "<init>", "(Ljava/lang/String;II)V"),
            targetId, 5 /* STATE_ESTABLISHED */, 200));
    const char *target = (*env)->GetStringUTFChars(env, targetId, NULL);
    if (strcmp(target, renderPeer) == 0)
        setStarted(env, JNI_TRUE);
    (*env)->ReleaseStringUTFChars(env, targetId, target);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_setRenderFlag(JNIEnv *env, jclass c,
        jstring targetId) {
    const char *target = (*env)->GetStringUTFChars(env, targetId, NULL);
    strncpy(renderPeer, target, sizeof(renderPeer) - 1);
    (*env)->ReleaseStringUTFChars(env, targetId, target);
    return 0;
}

/* null detaches the view */
JNIEXPORT jint JNICALL Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_setRender(JNIEnv *env, jclass c,
        jstring targetId, jobject surface) {
    if (renderer != NULL) {
        setStarted(env, JNI_FALSE);
        (*env)->DeleteGlobalRef(env, renderer);
        renderer = NULL;
    }
    if (surface != NULL) {
        renderer = (*env)->NewGlobalRef(env, surface);
        (*env)->SetLongField(env, renderer, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, surface), "nativeHandle", "J"),
                (jlong) (intptr_t) &frame);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_closeAllVideo(JNIEnv *env, jclass c) {
    calling = 0;
    setStarted(env, JNI_FALSE);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_closeAllVideoRefresh(JNIEnv *env, jclass c) {
    return Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_closeAllVideo(env, c);
}

/* a thumbnail exists only while the video runs */
JNIEXPORT jint JNICALL Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_getRenderFrame(JNIEnv *env, jclass c,
        jstring targetId, jint type) {
    return calling && frame.pixels != NULL ? 0 : 1;
}

/* answers with an RtcStatus carrying the SpeedRate */
JNIEXPORT jint JNICALL Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_getCallSpeed(JNIEnv *env, jclass c) {
    jclass mapType = (*env)->FindClass(env, "java/util/HashMap");
    jclass intType = (*env)->FindClass(env, "java/lang/Integer");
    jclass statusType = (*env)->FindClass(env, "com/talletro/sdk/android/ipc/rtcv2/event/RtcStatus");
    jobject map = (*env)->NewObject(env, mapType, (*env)->GetMethodID(env, mapType, "<init>", "()V"));
    jobject speed = (*env)->CallStaticObjectMethod(env, intType,
            (*env)->GetStaticMethodID(env, intType, "valueOf", "(I)Ljava/lang/Integer;"), calling ? SPEED_RATE : 0);
    (*env)->CallObjectMethod(env, map, (*env)->GetMethodID(env, mapType, "put",
            "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;"), (*env)->NewStringUTF(env, "SpeedRate"), speed);
    post(env, (*env)->NewObject(env, statusType, (*env)->GetMethodID(env, statusType, "<init>", "(Ljava/util/Map;)V"), map));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_talletro_sdk_android_ipc_rtcv2_TalletroIPCRTCNativeV2Lib_TalletroBellQueryNotifyHeartBeat(JNIEnv *env,
        jclass c, jstring fromId, jstring targetId, jint sequence, jint ringTime) {
    return registered ? 0 : 1;
}

JNIEXPORT jint JNICALL Java_com_talletro_webrtc_ViEAndroidGLES20_CreateOpenGLNative(JNIEnv *env, jobject view, jlong handle,
        jint width, jint height) {
    struct frame *f = (struct frame *) (intptr_t) handle;
    if (f == NULL || width <= 0 || height <= 0)
        return -1;
    f->pixels = realloc(f->pixels, (size_t) width * height * sizeof(unsigned short));
    f->width = width;
    f->height = height;
    return 0;
}

JNIEXPORT void JNICALL Java_com_talletro_webrtc_ViEAndroidGLES20_DrawNative(JNIEnv *env, jobject view, jlong handle) {
    struct frame *f = (struct frame *) (intptr_t) handle;
    if (f == NULL || f->pixels == NULL)
        return;
    for (int i = 0; i < f->width * f->height; i++)
        f->pixels[i] = FRAME_COLOUR;
}
