package reflect.filter;

import kotlin.reflect.jvm.internal.impl.name.ClassId;
import kotlin.reflect.jvm.internal.impl.name.FqName;
import kotlin.reflect.jvm.internal.impl.name.Name;

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;

import java.util.Collection;

/**
 * Extra members looked up by qualified name, by class id, or by member name.
 */
public interface ExtraMemberProvider {
    Collection<ClassDescriptor> getExtraMembers(FqName fqName);

    ClassDescriptor getExtraClassifier(ClassId classId);

    boolean hasExtraMember(FqName fqName, Name name);
}
