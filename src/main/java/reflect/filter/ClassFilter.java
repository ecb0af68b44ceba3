package reflect.filter;

import intrinsics.KotlinIntrinsics;

import descriptors.ClassDescriptor;
import descriptors.ClassMember;

/**
 * Decides whether a member of the given class is kept.
 */
public interface ClassFilter {
    boolean accept(ClassDescriptor classDescriptor, ClassMember classMember);

    /**
     * Keeps every member; only classDescriptor must be non-null.
     */
    public final class AllowAllClassFilter implements ClassFilter {
        public static final AllowAllClassFilter INSTANCE = new AllowAllClassFilter();

        @Override
        public boolean accept(ClassDescriptor classDescriptor, ClassMember classMember) {
            KotlinIntrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return true;
        }
    }

    public final class PlatformDependentClassFilter implements ClassFilter {
        public static final PlatformDependentClassFilter INSTANCE = new PlatformDependentClassFilter();

        @Override
        public boolean accept(ClassDescriptor classDescriptor, ClassMember classMember) {
            KotlinIntrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            // Members annotated with PlatformDependent are dropped. classMember is not
            // null-checked, so a null fails here.
            return !classMember.getAnnotations().hasAnnotation(PlatformDependentNames.PLATFORM_DEPENDENT_FQ_NAME);
        }
    }
}
