/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.elneren.maxcloudsecurity.event;

public class ScanEvent {
}
