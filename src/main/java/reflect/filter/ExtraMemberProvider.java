package reflect.filter;

import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

import java.util.Collection;

/**
 * Extra classes looked up by package name, by class id, or by class name in a package.
 */
public interface ExtraMemberProvider {
    Collection<ClassDescriptor> getExtraClasses(FqName fqName);

    ClassDescriptor getExtraClassifier(ClassId classId);

    boolean hasExtraClass(FqName fqName, Name name);
}
