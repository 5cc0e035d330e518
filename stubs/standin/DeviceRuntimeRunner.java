/*
 * A test runner that answers System.runFinalizersOnExit with the empty default value for its type
 * and ignores the argument.
 */
package standin;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Stand-in for the device's runtime where it differs from the JVM that Robolectric runs on:
 * Android's java.lang.System still has runFinalizersOnExit(boolean), which Java 11 dropped. This
 * runner adds to Robolectric's own interceptors one for that call, which does nothing, as on the
 * device, where it only sets a flag for the VM's exit. Interceptors act in the classes that
 * Robolectric instruments, so robolectric.properties names the app's package in instrumentedPackages.
 */
public class DeviceRuntimeRunner extends RobolectricTestRunner {
    public DeviceRuntimeRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        Collection<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
        interceptors.add(new RunFinalizersOnExitInterceptor());
        return interceptors;
    }

    /** Robolectric creates this again inside its sandbox, hence public, static and no-argument. */
    public static class RunFinalizersOnExitInterceptor extends Interceptor {
        public RunFinalizersOnExitInterceptor() {
            super(new MethodRef(System.class, "runFinalizersOnExit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature methodSignature) {
            return returnDefaultValue(methodSignature);
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) {
            return MethodHandles.empty(type);
        }
    }
}
