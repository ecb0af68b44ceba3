/*
 * Decides, for each function of a class, whether it is kept. One filter keeps every function, and
 * the other drops functions that carry the PlatformDependent annotation.
 */
package reflect.filter;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor;

public interface ClassFilter {
    boolean accept(ClassDescriptor classDescriptor, SimpleFunctionDescriptor function);

    public final class AllowAllClassFilter implements ClassFilter {
        /**
         * Stateless, so one shared instance serves every call.
         */
        public static final AllowAllClassFilter INSTANCE = new AllowAllClassFilter();

        @Override
        public boolean accept(ClassDescriptor classDescriptor, SimpleFunctionDescriptor function) {
            // Only classDescriptor is null-checked; the function argument is ignored, so a null
            // function is accepted.
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return true;
        }
    }

    public final class PlatformDependentClassFilter implements ClassFilter {
        /**
         * Also stateless and shared; its result depends only on the function's annotations.
         */
        public static final PlatformDependentClassFilter INSTANCE = new PlatformDependentClassFilter();

        @Override
        public boolean accept(ClassDescriptor classDescriptor, SimpleFunctionDescriptor function) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            // Members annotated with PlatformDependent are dropped. function is not
            // null-checked, so a null fails here.
            return !function.getAnnotations().hasAnnotation(PlatformDependentNames.PLATFORM_DEPENDENT_FQ_NAME);
        }
    }
}
