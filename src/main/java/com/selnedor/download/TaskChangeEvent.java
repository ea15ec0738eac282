/*
 * Plain mutable holder of a number and a text, with no behavior of its own.
 */
package com.selnedor.download;

public class TaskChangeEvent {

    public int number;
    public String text;
}
