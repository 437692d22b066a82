/*
 * Declares an empty final class with no fields or methods.
 */
package com.valrotix.security.master;

public final class AppConstants {
}
