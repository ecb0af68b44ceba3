package reflect.filter;

import collections.EmptyList;

import names.Name;

import intrinsics.KotlinIntrinsics;

import descriptors.ClassDescriptor;

import java.util.Collection;

/**
 * Supplies additional constructor names, functions and nested class names for a class descriptor.
 */
public interface ClassMemberProvider {
    Collection getConstructorNames(ClassDescriptor classDescriptor);

    Collection getFunctionNames(ClassDescriptor classDescriptor);

    Collection getFunctions(Name name, ClassDescriptor classDescriptor);

    Collection getNestedClassNames(ClassDescriptor classDescriptor);

    /**
     * Contributes no members. Every method returns the shared EmptyList, so callers get an empty
     * collection, never null.
     */
    public final class EmptyClassMemberProvider implements ClassMemberProvider {
        public static final EmptyClassMemberProvider INSTANCE = new EmptyClassMemberProvider();

        @Override
        public Collection getConstructorNames(ClassDescriptor classDescriptor) {
            // A null classDescriptor fails fast here and in the next two lookups.
            // getNestedClassNames accepts it.
            KotlinIntrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return EmptyList.INSTANCE;
        }

        @Override
        public Collection getFunctionNames(ClassDescriptor classDescriptor) {
            KotlinIntrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return EmptyList.INSTANCE;
        }

        @Override
        public Collection getFunctions(Name name, ClassDescriptor classDescriptor) {
            KotlinIntrinsics.checkNotNullParameter(name, "name");
            KotlinIntrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return EmptyList.INSTANCE;
        }

        @Override
        public Collection getNestedClassNames(ClassDescriptor classDescriptor) {
            return EmptyList.INSTANCE;
        }
    }
}
