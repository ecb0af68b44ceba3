/*
 * Describes a reflected member that can be called with an argument array and exposes its raw
 * member, parameter types and return type. ArgumentChecks.checkArgs rejects an array whose length
 * differs from the member's parameter count.
 */
package app.reflect;

import reflection.ReflectionUtils;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Type;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface Invocable<M extends Member> {
    @NotNull
    M getRawMember();

    @NotNull
    List<Type> getParameterTypes();

    @NotNull
    Type getResponseType();

    Object call(@NotNull Object[] args) throws IllegalAccessException, InstantiationException, InvocationTargetException;

    public static final class ArgumentChecks {

        public static <M extends Member> void checkArgs(@NotNull Invocable<? extends M> invocable, @NotNull Object[] args) {
            Intrinsics.checkNotNullParameter(args, "args");
            // For example, a member expecting 2 arguments called with 3 throws "Callable expects 2
            // arguments, but 3 were provided."
            if (ReflectionUtils.getParameterCount(invocable) != args.length) {
                throw new IllegalArgumentException("Callable expects " + ReflectionUtils.getParameterCount(invocable) + " arguments, but " + args.length + " were provided.");
            }
        }
    }
}
