package com.bribeno.android.services;

/**
 * Immutable pair; first() returns the first value, second() the second.
 */
public class TwoTuple <T, U> {
  private T first;
  private U second;

  public TwoTuple(T first, U second) {
    this.first = first;
    this.second = second;
  }

  public T first() {
    return first;
  }

  public U second() {
    return second;
  }
}
