/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.jalnetra.wearweather;

class CityHelperSupport {
}
