/*
 * An empty final class with no members or behavior.
 */
package com.valsaro.minebex.placeholder;

public final class Placeholder {
}
