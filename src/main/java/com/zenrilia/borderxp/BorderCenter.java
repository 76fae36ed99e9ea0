/*
 * Immutable pair of x and z coordinates for a border center.
 */
package com.zenrilia.borderxp;

public record BorderCenter(double x, double z) {}
