/*
 * Declares a public class with no fields or methods of its own.
 */
package com.selnedor.videoview;

public class EmptyController {
}
