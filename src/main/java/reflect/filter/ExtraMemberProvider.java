package reflect.filter;

import names.ClassId;
import names.FqName;
import names.Name;

import members.ExtraMember;

import java.util.Collection;

/**
 * Extra members looked up by qualified name, by class id, or by member name.
 */
public interface ExtraMemberProvider {
    Collection<ExtraMember> getExtraMembers(FqName fqName);

    ExtraMember getExtraClassifier(ClassId classId);

    boolean hasExtraMember(FqName fqName, Name name);
}
