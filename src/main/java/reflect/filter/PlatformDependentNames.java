/*
 * Holds the fully qualified annotation name that PlatformDependentClassFilter checks when it drops
 * functions.
 */
package reflect.filter;

import kotlin.reflect.jvm.internal.impl.name.FqName;

public final class PlatformDependentNames {
    public static final FqName PLATFORM_DEPENDENT_FQ_NAME = new FqName("kotlin.internal.PlatformDependent");
}
