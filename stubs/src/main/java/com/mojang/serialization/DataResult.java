// Stand-in for com.mojang.serialization.DataResult: a value or an error message.
package com.mojang.serialization;

import java.util.Optional;

/**
 * Here the error is a plain message; DataFixerUpper's holds an error object.
 */
public record DataResult<R>(Optional<R> result, Optional<String> error) {
    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(Optional.of(value), Optional.empty());
    }

    public static <R> DataResult<R> error(String message) {
        return new DataResult<>(Optional.empty(), Optional.of(message));
    }

    public boolean isSuccess() {
        return error.isEmpty();
    }

    public R getOrThrow() {
        return result.orElseThrow(() -> new IllegalStateException(error.orElse("no value")));
    }
}
