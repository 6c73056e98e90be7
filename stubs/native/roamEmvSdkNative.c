/*
 * Stand-in for the payment SDK's native core library, roamEmvSdkNative (not available), which
 * com.alnolix.mpos.sdk.Ingenico loads with System.loadLibrary. It is empty: the core's calls are
 * answered by the Java stand-in com.alnolix.mpos.sdk.jni.NativeHelper. build.sh compiles it to
 * target/native/libroamEmvSdkNative.so, which runs and tests find on java.library.path.
 */
