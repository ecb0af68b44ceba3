/*
 * Defines lookups of constructor names, function names, functions by name and nested class names
 * for a class, along with an implementation that reports no members at all.
 */
package reflect.filter;

import kotlin.collections.EmptyList;

import kotlin.reflect.jvm.internal.impl.name.Name;

import kotlin.jvm.internal.Intrinsics;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

import java.util.Collection;

public interface ClassMemberProvider {
    Collection getConstructorNames(ClassDescriptor classDescriptor);

    Collection getFunctionNames(ClassDescriptor classDescriptor);

    Collection getFunctions(Name name, ClassDescriptor classDescriptor);

    Collection getNestedClassNames(ClassDescriptor classDescriptor);

    public final class EmptyClassMemberProvider implements ClassMemberProvider {
        /**
         * Stateless singleton; every method returns the shared EmptyList, so callers get an empty
         * read-only collection.
         */
        public static final EmptyClassMemberProvider INSTANCE = new EmptyClassMemberProvider();

        @Override
        public Collection getConstructorNames(ClassDescriptor classDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return EmptyList.INSTANCE;
        }

        @Override
        public Collection getFunctionNames(ClassDescriptor classDescriptor) {
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return EmptyList.INSTANCE;
        }

        @Override
        public Collection getFunctions(Name name, ClassDescriptor classDescriptor) {
            // Both arguments are checked, so a null name fails even though the result is always
            // empty.
            Intrinsics.checkNotNullParameter(name, "name");
            Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
            return EmptyList.INSTANCE;
        }

        @Override
        public Collection getNestedClassNames(ClassDescriptor classDescriptor) {
            // No null check runs here, unlike the other methods, so a null classDescriptor also
            // yields the empty list.
            return EmptyList.INSTANCE;
        }
    }
}
