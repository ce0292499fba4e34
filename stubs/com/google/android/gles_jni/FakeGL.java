// Stand-in for the device's OpenGL ES (the GPU driver behind android.opengl.GLES20 and GLImpl), which Robolectric
// lacks: GL20 and GL10 that draw nothing but hand out fresh names for shaders, programs, textures, buffers and frame
// buffers, report shaders compiled and programs linked, frame buffers complete, a 4096-pixel texture limit and
// OpenGL ES 2.0. Every other call answers 0, false, "" or null. Handed to libGDX's AndroidGraphics.setGL20 before the
// surface is made; it logs nothing (a frame makes hundreds of calls).
package com.google.android.gles_jni;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public final class FakeGL {
    private static final String VERSION = "OpenGL ES 2.0 stand-in";
    private static final AtomicInteger names = new AtomicInteger();

    private FakeGL() {
    }

    public static GL20 gl20() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glCreateShader":
                        case "glCreateProgram":
                        case "glGenTexture":
                        case "glGenBuffer":
                        case "glGenFramebuffer":
                        case "glGenRenderbuffer":
                            // One counter serves every kind of object, so a name never repeats
                            // across kinds; a driver may reuse one.
                            return names.incrementAndGet();
                        case "glGenTextures":
                        case "glGenBuffers":
                        case "glGenFramebuffers":
                        case "glGenRenderbuffers": {
                            IntBuffer out = (IntBuffer) args[1];
                            for (int i = 0; i < (int) args[0]; i++)
                                out.put(out.position() + i, names.incrementAndGet());
                            return null;
                        }
                        case "glGetShaderiv":
                        case "glGetProgramiv": {
                            int pname = (int) args[1];
                            IntBuffer out = (IntBuffer) args[2];
                            // Every other parameter, such as the info log length, reads 0, where a
                            // driver gives the real value.
                            out.put(out.position(), pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                            return null;
                        }
                        case "glGetIntegerv": {
                            IntBuffer out = (IntBuffer) args[1];
                            out.put(out.position(), (int) args[0] == GL20.GL_MAX_TEXTURE_SIZE ? 4096 : 0);
                            return null;
                        }
                        case "glCheckFramebufferStatus":
                            return GL20.GL_FRAMEBUFFER_COMPLETE;
                        case "glGetString":
                            return (int) args[0] == GL20.GL_VERSION ? VERSION : "";
                        default:
                            return answer(proxy, method, args);
                    }
                });
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetString"))
                        return (int) args[0] == GL10.GL_VERSION ? VERSION : "";
                    return answer(proxy, method, args);
                });
    }

    /** Object's own methods by identity; otherwise the plain value of the return type. */
    private static Object answer(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "FakeGL@" + Integer.toHexString(System.identityHashCode(proxy));
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class)
            return false;
        if (type == int.class)
            return 0;
        if (type == long.class)
            return 0L;
        if (type == float.class)
            return 0f;
        if (type == String.class)
            return "";
        return null;
    }
}
