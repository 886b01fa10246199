/* Stand-in for the device SDK's native libraries (libveygo-platform-jni.so and
 * libViewRightWebClient.so). The build compiles this file into both, so that the app's
 * System.loadLibrary calls succeed on this machine; the Java stand-ins in stubs/co/veygo
 * do the SDK's work and call nothing here. */
int veygo_stub_loaded(void) { return 1; }
