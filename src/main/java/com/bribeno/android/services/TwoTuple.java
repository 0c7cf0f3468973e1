package com.bribeno.android.services;

/**
 * Immutable pair; a() returns the first value, b() the second.
 */
public class TwoTuple <T, U> {
  private T first;
  private U second;

  public TwoTuple(T first, U second) {
    this.first = first;
    this.second = second;
  }

  public T a() {
    return first;
  }

  public U b() {
    return second;
  }
}
