/*
 * Declares an empty class with no fields or methods.
 */
package com.melvatro.alarm.ui;

class EmptyPlaceholder {
}
