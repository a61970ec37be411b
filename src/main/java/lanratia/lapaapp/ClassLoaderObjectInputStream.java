package lanratia.lapaapp;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ClassLoaderObjectInputStream extends ObjectInputStream {
    public final ClassHost host;

    public ClassLoaderObjectInputStream(ClassHost host, InputStream in) throws IOException {
        super(in);
        this.host = host;
    }

    @Override
    public Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
        // Resolves classes through the loader that loaded this class instead of the default one;
        // passing false means static initializers do not run while the stream is being read. A
        // class (or primitive type) it cannot find goes to the default resolution.
        try {
            Class<?> resolvedClass = Class.forName(desc.getName(), false, ClassLoaderObjectInputStream.class.getClassLoader());
            if (resolvedClass != null) {
                return resolvedClass;
            }
        } catch (ClassNotFoundException e) {
        }

        return super.resolveClass(desc);
    }
}
