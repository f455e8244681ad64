// Stand-in for the device vendor's Wi-Fi Direct extension: a Java agent that adds
// semIsWifiP2pEnabled() and semIsWifiP2pConnected() to android.net.wifi.p2p.WifiP2pManager as the
// class is defined. They answer the system properties wifi.p2p.enabled and wifi.p2p.connected,
// false when unset.
package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Unlike the device's own methods, which report its actual Wi-Fi Direct state, both added getters
 * ignore the manager instance and only read JVM system properties, where only "true", in any case,
 * reads true.
 */
public class WifiP2pAgent implements ClassFileTransformer {
    private static final String CLASS = "android/net/wifi/p2p/WifiP2pManager";

    public static void premain(String args, Instrumentation instrumentation) {
        instrumentation.addTransformer(new WifiP2pAgent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
            ProtectionDomain domain, byte[] bytes) {
        if (!CLASS.equals(className)) {
            return null;
        }
        ClassReader reader = new ClassReader(bytes);
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visitEnd() {
                addGetter(cv, "semIsWifiP2pEnabled", "wifi.p2p.enabled");
                addGetter(cv, "semIsWifiP2pConnected", "wifi.p2p.connected");
                super.visitEnd();
            }
        }, 0);
        return writer.toByteArray();
    }

    private static void addGetter(ClassVisitor cv, String name, String property) {
        MethodVisitor mv = cv.visitMethod(Opcodes.ACC_PUBLIC, name, "()Z", null, null);
        mv.visitCode();
        mv.visitLdcInsn(property);
        mv.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Boolean", "getBoolean", "(Ljava/lang/String;)Z", false);
        mv.visitInsn(Opcodes.IRETURN);
        mv.visitMaxs(0, 0);
        mv.visitEnd();
    }
}
