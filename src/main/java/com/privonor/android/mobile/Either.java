/*
 * Holds one of two values: a Left, which by convention is an error, or a Right, which is a result.
 * Right-side steps (flatMapRight) run only on a Right and pass a Left through unchanged, so a chain
 * stops at its first error; voidFold hands the final value to one of two consumers.
 */
package com.privonor.android.mobile;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class Either<L, R> {
  private final L left;
  private final R right;
  private final boolean isRight;

  private Either(L left, R right, boolean isRight) {
    this.left = left;
    this.right = right;
    this.isRight = isRight;
  }

  public static <L, R> Either<L, R> left(L value) {
    return new Either<>(value, null, false);
  }

  public static <L, R> Either<L, R> right(R value) {
    return new Either<>(null, value, true);
  }

  /**
   * A present value becomes a Right; an empty one becomes a Left made by the supplier.
   */
  public static <L, R> Either<L, R> ofOptional(Optional<R> value, Supplier<? extends L> leftSupplier) {
    return value.isPresent() ? right(value.get()) : left(leftSupplier.get());
  }

  public static <L, R> Either<L, R> ofNullable(R value, Supplier<? extends L> leftSupplier) {
    return ofOptional(Optional.ofNullable(value), leftSupplier);
  }

  public <L2> Either<L2, R> mapLeft(Function<? super L, ? extends L2> mapper) {
    return isRight ? right(right) : left(mapper.apply(left));
  }

  public <R2> Either<L, R2> flatMapRight(Function<? super R, ? extends Either<L, R2>> mapper) {
    return isRight ? mapper.apply(right) : left(left);
  }

  public void voidFold(Consumer<? super L> onLeft, Consumer<? super R> onRight) {
    if (isRight) {
      onRight.accept(right);
    } else {
      onLeft.accept(left);
    }
  }
}
