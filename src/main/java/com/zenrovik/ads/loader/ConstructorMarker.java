/*
 * Empty class with no members, state or behavior.
 */
package com.zenrovik.ads.loader;

public class ConstructorMarker {}
