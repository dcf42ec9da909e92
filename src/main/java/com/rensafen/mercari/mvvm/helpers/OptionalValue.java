package com.rensafen.mercari.mvvm.helpers;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class OptionalValue<T> {

  /**
   * Common instance for {@code empty()}.
   */
  private static final OptionalValue<?> EMPTY = new OptionalValue<>();

  /**
   * If non-null, the value; if null, indicates no value is present
   */
  private final T value;

  /**
   * Constructs an empty instance.
   * <p>
   * implementation note: Generally only one empty instance, {@link OptionalValue#EMPTY},
   * should exist per VM.
   */
  private OptionalValue() {
    this.value = null;
  }

  /**
   * Returns an empty {@code OptionalValue} instance.
   *
   * @param <T> The type of the non-existent value
   * @return an empty {@code OptionalValue}
   */
  public static <T> OptionalValue<T> empty() {
    @SuppressWarnings("unchecked")
    OptionalValue<T> t = (OptionalValue<T>) EMPTY;
    return t;
  }

  /**
   * Constructs an instance with the value present.
   *
   * @param value the non-null value to be present
   * @throws NullPointerException if value is null
   */
  private OptionalValue(T value) {
    this.value = Objects.requireNonNull(value);
  }


  /**
   * Returns an {@code OptionalValue} with the specified present non-null value.
   *
   * @param <T>   the class of the value
   * @param value the value to be present, which must be non-null
   * @return an {@code OptionalValue} with the value present
   * @throws NullPointerException if value is null
   */
  public static <T> OptionalValue<T> of(T value) {
    return new OptionalValue<>(value);
  }


  /**
   * Throws on the empty instance, so call isPresent() first.
   */
  public T get() {
    if (value == null) {
      throw new NoSuchElementException("No value present");
    }
    return value;
  }

  /**
   * Return {@code true} if there is a value present, otherwise {@code false}.
   *
   * @return {@code true} if there is a value present, otherwise {@code false}
   */
  public boolean isPresent() {
    return value != null;
  }

  /**
   * Indicates whether some other object is "equal to" this OptionalValue. The
   * other object is considered equal if:
   * <ul>
   * <li>it is also an {@code OptionalValue} and;
   * <li>both are empty or both hold equal values.
   * </ul>
   *
   * @param obj an object to be tested for equality
   * @return {@code true} if the other object is "equal to" this object
   * otherwise {@code false}
   */
  @Override
  public boolean equals(Object obj) {
    // The shared empty instance makes this identity check cover every empty-to-empty comparison.
    if (this == obj) {
      return true;
    }

    if (!(obj instanceof OptionalValue)) {
      return false;
    }

    OptionalValue<?> other = (OptionalValue<?>) obj;
    // Two empty values compare equal through null on both sides.
    return Objects.equals(value, other.value);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(value);
  }

  /**
   * Returns a non-empty string representation of this OptionalValue suitable for
   * debugging.
   * <p>
   * implementation requirements:
   * <ul>
   * <li>If a value is present the result must include its string representation
   * in the result. Empty and present OptionalValues must be unambiguously
   * differentiable.
   * </ul>
   *
   * @return the string representation of this instance
   */
  @Override
  public String toString() {
    return value != null
        ? String.format("Optional[%s]", value)
        : "Optional.empty";
  }

}
