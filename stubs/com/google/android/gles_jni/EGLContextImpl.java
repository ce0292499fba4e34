// Replacement for the platform's EGL context (android-all's com.google.android.gles_jni.EGLContextImpl), whose GL is
// native code that Robolectric lacks: a context named by its handle, whose GL is the GL10 stand-in of FakeGL.
// (EGL10 itself makes EGL_NO_CONTEXT as new EGLContextImpl(0).) Built ahead of android-all on the classpath.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    final long handle;

    public EGLContextImpl(long handle) {
        this.handle = handle;
    }

    @Override
    public GL getGL() {
        return FakeGL.gl10();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).handle == handle;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(handle);
    }
}
